package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.util.Xml;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a province's weather document: a province element holding one city element per city,
 * with the attributes name, status, alternate (the status in English) and temperature (now).
 */
public class WeatherPullParser {
    /**
     * The weather of the province's city named cityName, or null when the document has no
     * such city. A broken document throws, also when the city came before the break.
     */
    public static WeatherBean parse(HttpResponse response, String cityName) throws Exception {
        WeatherBean bean = null;
        InputStream is = response.getEntity().getContent();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && bean == null
                        && "city".equals(parser.getName())
                        && cityName.equals(parser.getAttributeValue(null, "name"))) {
                    bean = new WeatherBean();
                    bean.mCity = cityName;
                    bean.mStatus = parser.getAttributeValue(null, "status");
                    bean.mAlternateStatus = parser.getAttributeValue(null, "alternate");
                    bean.mTemperature = parser.getAttributeValue(null, "temperature");
                }
            }
        } finally {
            is.close();
        }
        return bean;
    }
}
