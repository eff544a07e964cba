package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the weather item.
 */
public class ToolUtils {
    /** The weather server. */
    private static final String WEATHER_URL = "http://weather.example/";

    /** The weather document (XML) of the province that holds the named city. */
    public static String getUrlByProvince(String city) {
        return WEATHER_URL + "province?name=" + Uri.encode(city);
    }

    /** The named city's weather now (JSON). */
    public static String getUrlByCity(String city) {
        return WEATHER_URL + "city?name=" + Uri.encode(city);
    }

    /** The time now, in the phone's time zone, as the SimpleDateFormat pattern says. */
    public static String getFormatNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
    }

    /** Today's date for the bar: the weekday, month and day, as the phone's language says them. */
    public static String getTimeDisplay(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
    }

    public static boolean isEmptyStr(String s) {
        return s == null || s.trim().length() == 0;
    }
}
