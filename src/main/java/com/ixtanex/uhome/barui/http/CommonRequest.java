/*
 * Holds the settings of one download and builds the query strings the bar store is asked with. A
 * caller fills url, handler, file name and download type through the setters before handing the
 * object to a downloader. constructRequestData is a static helper that picks a base address by
 * request type, then appends paging, screen density and app version parameters.
 */
package com.ixtanex.uhome.barui.http;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.ixtanex.uhome.Launcher;
import com.ixtanex.uhome.update.utils.UpdateUtil;

public class CommonRequest {
    /**
     * Values for setDownloadType; a new object starts at -1, which is neither.
     */
    public static final int DOWNLOAD_TYPE_JSON = 0x00;
    public static final int DOWNLOAD_TYPE_FILE = 0x01;

    public static final int MSG_DOWNLOAD_FINISH = 1000;

    /*爬服务器数据的接口*/
    private static final String REQUERY_LOTTERY_DATA = "http://appstore.example/lottery/?";

    /**
     * Empty strings, a null handler and type -1 mark values not yet set.
     */
    private String url = "";
    private Handler handler = null;
    private String fileName = "";
    private int downloadType = -1;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setDownloadFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadFileName() {
        return fileName;
    }

    public void setDownloadType(int type) {
        this.downloadType = type;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * @param type 0 BuildinBar Data; 1 Theme Data; 2 Lottery;
     * @param page No.Page
     * @param pageCount Count In Onepage
     * @param imei device ID
     * @param lotterySuccessFlag Whether lottery activity weibo Success
     */
    public static String constructRequestData(Context context, int type, int page, int pageCount,
            String imei, int lotterySuccessFlag) {
        // Example: type 0, page 2, pageCount 10 on a 240 dpi screen gives the bar base followed by
        // &page=2&pageCount=10&dpi=hdpi&appVersionCode= and the version. The type 2 base already
        // ends in '?', so its first parameter carries no '&'.
        StringBuffer buff = new StringBuffer();
        if (type == 0) {
            buff.append("http://appstore.example/barui/?need_data=true");
        } else if (type == 1) {
            buff.append("http://appstore.example/theme/?need_data=true");
        } else if (type == 2) {
            buff.append(REQUERY_LOTTERY_DATA);
        }

        // Paging and density apply only to the bar and theme lists; the lottery request sends the
        // device ID and the success flag instead.
        if (type == 0 || type == 1) {
            buff.append("&page=");
            buff.append(page);

            buff.append("&pageCount=");
            buff.append(pageCount);

            buff.append("&dpi=");
            int dpi = Launcher.getDeviceDpi();
            String dpi_info = "";
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                    dpi_info = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    dpi_info = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    dpi_info = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    dpi_info = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    dpi_info = "xxhdpi";
                    break;
                // Example: a 213 dpi screen matches none of the five constants (120, 160, 240,
                // 320, 480) and, being under 240, gets "hdpi".
                default:
                    // Another density takes the next one up, as Android picks its resources.
                    dpi_info = dpi < 120 ? "ldpi" : dpi < 160 ? "mdpi" : dpi < 240 ? "hdpi"
                            : dpi < 320 ? "xhdpi" : "xxhdpi";
                    break;
            }
            buff.append(dpi_info);

        } else if (type == 2) {
            buff.append("imei=");
            buff.append(imei);

            buff.append("&weibo=");
            buff.append(lotterySuccessFlag);
        }

        // Every request type ends with the app version read through UpdateUtil.
        buff.append("&appVersionCode=");
        buff.append(UpdateUtil.getVersion(context));
        return buff.toString();
    }
}
