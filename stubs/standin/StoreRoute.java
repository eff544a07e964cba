/*
 * Stand-in for the bar store, http://appstore.example/barui/. It answers the list request
 * (?page=N&pageCount=M, as CommonRequest builds it) with that page of stubs/data/store/catalogue.txt
 * as the JSON array that AddBarItemViewLayout reads, and serves the files the catalogue names
 * (icons, background pictures, web pages and .wgt zips) from stubs/data/store/files at
 * /barui/files/NAME. While a file stubs/data/store/DOWN exists, or when the catalogue is missing,
 * every request gets a server error (500).
 */
package standin;

import static standin.StandInServer.quote;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StoreRoute implements StandInServer.Route {
    private static final File DIR = new File(StandInServer.DATA_DIR, "store");
    private static final File CATALOGUE = new File(DIR, "catalogue.txt");
    private static final File FILES = new File(DIR, "files");
    private static final File DOWN = new File(DIR, "DOWN");
    private static final String LIST_PATH = "/barui/";
    private static final String FILES_PATH = "/barui/files/";
    private static final String FILES_URL = "http://appstore.example" + FILES_PATH;
    private static final String[] DPIS = {"mdpi", "hdpi", "xhdpi", "xxhdpi"};

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
            throws IOException {
        if (!"appstore.example".equals(host) || !path.startsWith(LIST_PATH)) {
            return false;
        }
        if (DOWN.exists() || !CATALOGUE.isFile()) {
            StandInServer.send(exchange, 500, "text/plain",
                    "the store is down".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(FILES_PATH)) {
            String name = path.substring(FILES_PATH.length());
            StandInServer.sendFile(exchange, new File(FILES, new File(name).getName()),
                    contentType(name));
        } else if (!LIST_PATH.equals(path) || !number(query.get("page"))
                || !number(query.get("pageCount"))) {
            StandInServer.send(exchange, 400, "text/plain",
                    "page and pageCount wanted".getBytes(StandardCharsets.UTF_8));
        } else {
            int pageCount = Integer.parseInt(query.get("pageCount"));
            int from = (Integer.parseInt(query.get("page")) - 1) * pageCount;
            List<String[]> items = catalogue();
            StringBuilder json = new StringBuilder("[");
            for (int i = Math.max(0, from); i < Math.min(items.size(), from + pageCount); i++) {
                json.append(json.length() > 1 ? "," : "").append(item(i + 1, items.get(i)));
            }
            StandInServer.send(exchange, 200, "application/json",
                    json.append(']').toString().getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private static boolean number(String s) {
        return s != null && s.matches("[1-9]\\d{0,5}");
    }

    /** The catalogue's items, each a line of fields separated by '|'; '#' starts a comment. */
    private static List<String[]> catalogue() throws IOException {
        List<String[]> items = new ArrayList<String[]>();
        for (String line : Files.readAllLines(CATALOGUE.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                items.add(fields);
            }
        }
        return items;
    }

    /**
     * One element of the list, from the fields pkgName, type, barName, desc, isPreIcon,
     * isSupportSlide, needPause, versionCode, versionName, page, icon, background.
     */
    private static String item(int id, String[] fields) {
        String page = FILES_URL + fields[9];
        return "{\"id\":" + id + ",\"pkgName\":" + quote(fields[0]) + ",\"type\":" + fields[1]
                + ",\"barName\":" + quote(fields[2]) + ",\"desc\":" + quote(fields[3])
                + ",\"isPreIcon\":" + fields[4] + ",\"isSupportSlide\":" + fields[5]
                + ",\"needPause\":" + fields[6] + ",\"versionCode\":" + fields[7]
                + ",\"versionName\":" + quote(fields[8])
                + ("0".equals(fields[1]) ? ",\"webUrl\":" : ",\"wgtUrl\":") + quote(page)
                + ",\"barIcon\":" + quote(FILES_URL + fields[11])
                + ",\"barIcons\":" + perDpi(FILES_URL + fields[11])
                + ",\"smallBarIcons\":" + perDpi(FILES_URL + fields[10]) + "}";
    }

    /** The same picture for each density (a placeholder serves them all). */
    private static String perDpi(String url) {
        StringBuilder json = new StringBuilder("{");
        for (String dpi : DPIS) {
            json.append(json.length() > 1 ? "," : "").append(quote(dpi)).append(':').append(quote(url));
        }
        return json.append('}').toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return name.endsWith(".html") ? "text/html" : "application/widget";
    }
}
