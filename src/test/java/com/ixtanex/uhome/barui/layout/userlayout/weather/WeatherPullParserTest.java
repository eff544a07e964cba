/*
 * Checks WeatherPullParser.parse on a province XML document wrapped in an HTTP 200 response. It
 * should return the named city's WeatherBean, return null when no city has that name, and throw
 * when the document is cut short.
 */
package com.ixtanex.uhome.barui.layout.userlayout.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherPullParserTest {
    /** A province's document, as the weather server sends it. */
    private static final String GUANGDONG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<province name=\"广东\">\n"
            + "<city name=\"广州\" status=\"晴\" alternate=\"sunny\" temperature=\"29℃\"/>\n"
            + "<city name=\"深圳\" status=\"阵雨\" alternate=\"shower\" temperature=\"28℃\"/>\n"
            + "</province>\n";

    /**
     * The entity is encoded as UTF-8, so the non-ASCII city names and the degree sign reach the
     * parser intact.
     */
    private static HttpResponse response(String document) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(document, "UTF-8"));
        return response;
    }

    @Test
    public void aGoodDocumentGivesTheNamedCitysWeatherOrNoneForACityItLacks() throws Exception {
        WeatherBean shenzhen = WeatherPullParser.parse(response(GUANGDONG), "深圳");
        assertEquals(Arrays.asList("深圳", "阵雨", "shower", "28℃"), Arrays.asList(shenzhen.mCity,
                shenzhen.mStatus, shenzhen.mAlternateStatus, shenzhen.mTemperature));
        assertNull(WeatherPullParser.parse(response(GUANGDONG), "北京"));
    }

    @Test(expected = XmlPullParserException.class)
    public void aBrokenDocumentIsAnErrorEvenAfterTheCity() throws Exception {
        // Cutting five characters before the closing province tag leaves the last city element
        // unfinished after its temperature digits. The first city is still requested, so the test
        // requires an error even though a match comes earlier in the document.
        WeatherPullParser.parse(response(GUANGDONG.substring(0, GUANGDONG.indexOf("</province>") - 5)),
                "广州");
    }
}
