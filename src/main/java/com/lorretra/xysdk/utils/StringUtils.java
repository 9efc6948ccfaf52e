package com.lorretra.xysdk.utils;

import android.content.Context;

import com.lorretra.xysdk.tools.ResourceUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers: texts by resource name, amounts and dates. Times are epoch seconds.
 */
public class StringUtils {

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getResources().getString(ResourceUtils.getStringID(context, name));
    }

    /**
     * The absolute value with at most two decimals and no trailing zeros, e.g. 12.50 gives "12.5".
     */
    public static String getUnsignedAmount(double amount) {
        // Rounds half up to two decimals: 12.345 gives 12.35, and -3.10 gives "3.1".
        BigDecimal value = BigDecimal.valueOf(Math.abs(amount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Zero is handled apart, since on some runtimes stripTrailingZeros keeps 0.00 as "0.00".
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    public static String getDate(long time) {
        return getDateBy(time, "yyyy-MM-dd");
    }

    public static String getDateTime(long time) {
        return getDateBy(time, "yyyy-MM-dd HH:mm");
    }

    public static String getDateBy(long time, String pattern) {
        // Seconds are turned into milliseconds. The device's default time zone is used. A new
        // formatter is built on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
    }
}
