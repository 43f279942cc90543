package me.onehome.map.utils.string;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Server date-times ("yyyy-MM-dd HH:mm:ss", or the date alone) to and from Date. */
public class DateUtil {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Parses a server date-time; a date alone is taken at midnight. Null when neither fits. */
    public static Date strToDate1(String str) {
        if (str == null)
            return null;
        for (String pattern : new String[]{FORMAT_DATE_TIME, FORMAT_DATE}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(str);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The date alone, e.g. "2016-05-01"; "" for null. */
    public static String dateToString1(Date date) {
        return date == null ? "" : new SimpleDateFormat(FORMAT_DATE, Locale.US).format(date);
    }

    /** Date and time, e.g. "2016-05-01 08:30:00", which strToDate1 reads back; "" for null. */
    public static String dateToString2(Date date) {
        return date == null ? "" : new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).format(date);
    }
}
