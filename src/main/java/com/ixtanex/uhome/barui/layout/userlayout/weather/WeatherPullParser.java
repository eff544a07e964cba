package com.ixtanex.uhome.barui.layout.userlayout.weather;

import org.apache.http.HttpResponse;

/**
 * Reads a province's weather document.
 */
public class WeatherPullParser {
    /** The weather of the province's city named provinceName, or null. */
    public static WeatherBean parse(HttpResponse response, String provinceName) throws Exception {
        // TODO(#7)
        return null;
    }
}
