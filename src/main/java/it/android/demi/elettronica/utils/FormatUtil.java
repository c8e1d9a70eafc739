package it.android.demi.elettronica.utils;

import android.content.Context;

import java.util.IllegalFormatException;

import resid.StringResources;

/**
 * Common formatting utilities used across the app.
 */
public class FormatUtil {

    /**
     * Format a double value with up to three decimal places.
     *
     * @param value     the numeric value
     * @param stripZero if true, remove trailing ".0"
     * @return formatted string using '.' as decimal separator
     */
    public static String formatNumber(double value, boolean stripZero) {
        // Rounds to three decimals, e.g. 2.34567 gives "2.346". Values of 1e7 and above, or below
        // 1e-3, come out in E notation, e.g. "1.2345678E7".
        String s = Double.toString(Math.round(value * 1000d) / 1000d);
        s = s.replace(',', '.');
        if (stripZero && s.endsWith(".0"))
            s = s.substring(0, s.length() - 2);

        return s;
    }

    /**
     * Format a string using the localized pattern in the app resources
     * (StringResources.formatPattern and StringResources.formatArg).
     *
     * @param context the context
     * @param text    the value to insert
     * @return formatted string
     */
    public static String formatString(Context context, String text) {
        if (context == null)
            return "";

        String fmtPattern = context.getString(StringResources.formatPattern);
        String pct_arg = context.getString(StringResources.formatArg);

        // String.format ignores surplus arguments, so patterns with zero, one or two placeholders
        // succeed here. A pattern that fails both tries is returned unchanged.
        try {
            return String.format(fmtPattern, text, pct_arg);
        } catch (IllegalFormatException ignored) {
        }

        try {
            return String.format(fmtPattern, text);
        } catch (IllegalFormatException ignored) {
        }

        return fmtPattern;
    }

}
