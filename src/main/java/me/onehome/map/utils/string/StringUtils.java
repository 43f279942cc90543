package me.onehome.map.utils.string;

import java.math.BigDecimal;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Joins the items with commas: [a, b] gives "a,b"; null or empty gives "". */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (sb.length() > 0) sb.append(',');
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** A nickname from a phone number, its middle digits hidden: 13812345678 gives 138****5678. */
    public static String splitString(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The text without symbols and punctuation (letters, digits and spaces stay); never null. */
    public static String specialFilter(String str) {
        return str == null ? "" : str.replaceAll("[^\\p{L}\\p{N}\\s]", "").trim();
    }

    /** A score with one decimal at most and no trailing zero: "8.66" gives "8.7", "9.0" gives "9". */
    public static String relBigDecimal(String num) {
        try {
            return new BigDecimal(num).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return num;
        }
    }
}
