/*
 * Converts text to lower-case pinyin without tones, one character at a time through pinyin4j; null
 * gives an empty string.
 */
package me.onehome.map.utils.string;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** The pinyin of a name (lower case, no tones), used as its sort and index key. */
public class PinYin {

    public static String getPinYin(String input) {
        if (input == null)
            return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] py = null;
            try {
                // Characters with no Chinese reading, such as letters and digits, come back as
                // null and are kept lower-cased by the else branch.
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // Only the first reading of a character with several is used, and syllables join
            // without spaces, so 北京A1 gives beijinga1.
            if (py != null && py.length > 0)
                sb.append(py[0]);
            else
                sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
