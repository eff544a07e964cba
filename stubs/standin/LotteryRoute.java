/*
 * Stand-in for the lottery server, appstore.example/lottery/. It offers today's lottery of
 * stubs/data/lottery/lottery.properties to each IMEI until that IMEI has taken part (a request
 * with weibo=1, which it records), and serves the lottery's pictures from that folder. Without
 * the properties file there is no lottery (lotteryId "null").
 */
package standin;

import static standin.StandInServer.quote;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class LotteryRoute implements StandInServer.Route {
    private static final File DIR = new File(StandInServer.DATA_DIR, "lottery");
    private static final String PATH = "/lottery/";
    private static final String URL = "http://appstore.example" + PATH;

    /** The IMEIs that took part in the lottery. */
    private final Set<String> mParticipated = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
            throws IOException {
        if (!"appstore.example".equals(host) || !path.startsWith(PATH)) {
            return false;
        }
        if (path.length() > PATH.length()) {
            StandInServer.sendFile(exchange, new File(DIR, new File(path).getName()), "image/png");
            return true;
        }
        String imei = query.get("imei");
        if ("1".equals(query.get("weibo"))) {
            mParticipated.add(imei);
        }
        File file = new File(DIR, "lottery.properties");
        String json;
        if (!file.isFile()) {
            json = "[{\"lotteryId\":\"null\"}]";
        } else {
            Properties lottery = new Properties();
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                lottery.load(in);
            }
            json = "[{\"lotteryId\":" + quote(lottery.getProperty("lotteryId"))
                    + ",\"isParticipated\":" + quote(String.valueOf(mParticipated.contains(imei)))
                    + ",\"sharePic\":" + quote(URL + lottery.getProperty("sharePic"))
                    + ",\"sharePic2\":" + quote(URL + lottery.getProperty("sharePic2"))
                    + ",\"shareApp\":" + quote(lottery.getProperty("shareApp"))
                    + ",\"shareText\":" + quote(lottery.getProperty("shareText")) + "}]";
        }
        StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
