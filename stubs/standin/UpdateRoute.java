/*
 * Stand-in for the update servers. update.example:9978 answers the update check
 * (/resource/api/uhome-app/get_resources.json) with the newest APK in stubs/data/update, in the
 * JSON that UpdInfo.parser reads; updates.example:9978 serves that APK. Each NAME.apk there has a
 * NAME.properties beside it with versionCode, versionName and notes (HTML release notes); an APK
 * without one is a server error (500).
 */
package standin;

import static standin.StandInServer.quote;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

final class UpdateRoute implements StandInServer.Route {
    private static final File DIR = new File(StandInServer.DATA_DIR, "update");
    private static final String CHECK_PATH = "/resource/api/uhome-app/get_resources.json";

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
            throws IOException {
        if ("updates.example".equals(host) && path.endsWith(".apk")) {
            StandInServer.sendFile(exchange, new File(DIR, new File(path).getName()),
                    "application/vnd.android.package-archive");
            return true;
        }
        if (!"update.example".equals(host) || !CHECK_PATH.equals(path)) {
            return false;
        }
        File newest = null;
        Properties newestInfo = null;
        File[] apks = DIR.listFiles((dir, name) -> name.endsWith(".apk"));
        for (File apk : apks == null ? new File[0] : apks) {
            Properties info = info(apk);
            if (info == null) {
                StandInServer.send(exchange, 500, "text/plain",
                        ("no version data for " + apk.getName()).getBytes(StandardCharsets.UTF_8));
                return true;
            }
            if (newest == null || versionCode(info) > versionCode(newestInfo)) {
                newest = apk;
                newestInfo = info;
            }
        }
        if (newest == null) {
            StandInServer.send(exchange, 404, "text/plain",
                    "no update".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String json = "[{\"extras\":{\"get_download_url\":" + quote("/" + newest.getName()) + "},"
                + "\"fields\":{\"name\":\"uhome\",\"ownappspec_set\":[{\"fields\":{"
                + "\"release_notes\":" + quote(newestInfo.getProperty("notes", "")) + ","
                + "\"version_code\":" + versionCode(newestInfo) + ","
                + "\"title\":" + quote("uhome-" + newestInfo.getProperty("versionName")) + "}}]}}]";
        StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The APK's NAME.properties, or null when it is missing or gives no number as versionCode. */
    private static Properties info(File apk) throws IOException {
        File file = new File(DIR, apk.getName().replaceFirst("\\.apk$", ".properties"));
        if (!file.isFile()) {
            return null;
        }
        Properties info = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            info.load(in);
        }
        return info.getProperty("versionCode", "").matches("\\d+") ? info : null;
    }

    private static int versionCode(Properties info) {
        return Integer.parseInt(info.getProperty("versionCode"));
    }
}
