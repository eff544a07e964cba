/*
 * Stand-in for the online app search (m.baidu.com/api?action=search&word=...&rn=...&pn=...). It
 * searches the catalogue stubs/data/search/apps.txt for the apps whose name holds the word (case
 * ignored) and answers rn of them from the pn-th on, in the XML that WebSearchPullParser reads
 * (each app's score last). m.baidu.com/apps/ serves the icons and APKs that the answer names:
 * PACKAGE.png and PACKAGE.apk from the same folder.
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

final class AppSearchRoute implements StandInServer.Route {
    private static final String HOST = "m.baidu.com";
    private static final File DIR = new File(StandInServer.DATA_DIR, "search");
    private static final String FILES_PATH = "/apps/";

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
            throws IOException {
        if (!HOST.equals(host)) {
            return false;
        }
        if (path.startsWith(FILES_PATH)) {
            String name = new File(path).getName();
            StandInServer.sendFile(exchange, new File(DIR, name), name.endsWith(".png")
                    ? "image/png" : "application/vnd.android.package-archive");
            return true;
        }
        if (!"/api".equals(path)) {
            return false;
        }
        if (!"search".equals(query.get("action"))) {
            StandInServer.send(exchange, 400, "text/plain",
                    "unknown action".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String word = query.getOrDefault("word", "").trim().toLowerCase();
        int rn = number(query.get("rn"), 10);
        int pn = number(query.get("pn"), 0);
        List<String[]> found = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(DIR, "apps.txt").toPath(),
                StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (!line.startsWith("#") && app.length == 6 && !word.isEmpty()
                    && app[1].toLowerCase().contains(word)) {
                found.add(app);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result>"
                + "<disp_num>" + found.size() + "</disp_num><apps>\n");
        for (int i = pn; i < Math.min(found.size(), pn + rn); i++) {
            String[] app = found.get(i);
            String base = "http://" + HOST + FILES_PATH + app[2];
            xml.append("<app>")
                    .append(tag("docid", app[0])).append(tag("sname", app[1]))
                    .append(tag("package", app[2])).append(tag("versioncode", app[3]))
                    .append(tag("size", app[4])).append(tag("icon", base + ".png"))
                    .append(tag("download_url", base + ".apk")).append(tag("score", app[5]))
                    .append("</app>\n");
        }
        xml.append("</apps></result>\n");
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8",
                xml.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static int number(String value, int otherwise) {
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : otherwise;
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }
}
