package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;

/**
 * Helpers of the weather item.
 */
public class ToolUtils {
    public static String getUrlByProvince(String province) {
        // TODO(#7)
        return null;
    }

    public static String getFormatNowTime(String pattern) {
        // TODO(#7)
        return "";
    }

    public static String getTimeDisplay(Context context) {
        // TODO(#7)
        return "";
    }

    public static boolean isEmptyStr(String s) {
        return s == null || s.trim().length() == 0;
    }
}
