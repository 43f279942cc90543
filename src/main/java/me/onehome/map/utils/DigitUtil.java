package me.onehome.map.utils;

import java.math.BigDecimal;

public class DigitUtil {

    /** Rounds half up to a whole number. */
    public static int doubleRoundHalfUpInt(double value) {
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
