/*
 * Stand-in for the weather server (weather.example), from the table stubs/data/weather/cities.txt.
 * /province?name=CITY answers the XML document of the province that holds the city, one city
 * element per city of it (name, status, alternate: the status in English, temperature: now), as
 * WeatherPullParser reads it; /city?name=CITY answers the city's weather now in JSON (city,
 * status, high, low). A city that the table lacks is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WeatherRoute implements StandInServer.Route {
    private static final String HOST = "weather.example";
    private static final File TABLE = new File(StandInServer.DATA_DIR, "weather/cities.txt");
    private static final int PROVINCE = 0, CITY = 1, STATUS = 2, ALTERNATE = 3, NOW = 4, HIGH = 5,
            LOW = 6;

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
            throws IOException {
        if (!HOST.equals(host) || !("/province".equals(path) || "/city".equals(path))) {
            return false;
        }
        List<String[]> cities = new ArrayList<String[]>();
        for (String line : Files.readAllLines(TABLE.toPath(), StandardCharsets.UTF_8)) {
            String[] city = line.split("\t");
            if (!line.startsWith("#") && city.length == 7) {
                cities.add(city);
            }
        }
        String[] found = null;
        for (String[] city : cities) {
            if (city[CITY].equals(query.get("name"))) {
                found = city;
            }
        }
        if (found == null) {
            StandInServer.send(exchange, 404, "text/plain",
                    "unknown place".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if ("/city".equals(path)) {
            String json = "{\"city\":" + json(found[CITY]) + ",\"status\":" + json(found[STATUS])
                    + ",\"high\":" + json(found[HIGH]) + ",\"low\":" + json(found[LOW]) + "}";
            StandInServer.send(exchange, 200, "application/json; charset=utf-8",
                    json.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<province name=" + attr(found[PROVINCE]) + ">\n");
        for (String[] city : cities) {
            if (city[PROVINCE].equals(found[PROVINCE])) {
                xml.append("<city name=").append(attr(city[CITY]))
                        .append(" status=").append(attr(city[STATUS]))
                        .append(" alternate=").append(attr(city[ALTERNATE]))
                        .append(" temperature=").append(attr(city[NOW])).append("/>\n");
            }
        }
        xml.append("</province>\n");
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8",
                xml.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String attr(String value) {
        return "\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
