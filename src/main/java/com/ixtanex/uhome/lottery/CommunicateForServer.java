/*
 * Fetches the current lottery description from the server and stores its two share images on disk.
 * The constructor starts an AsnycTaskDownload JSON request through NetUtil.doDownload, with this
 * object as the callback. downloadJson hands the array to analyzeJson, which fills the lottery
 * fields and sets isCanJoinLottery. downloadDataFinished then either broadcasts
 * BROADCAST_SHOW_LOTTERY_OF_SMARTAPP or records today as done through LotteryCommon. The getters
 * return empty strings until analyzeJson has filled the fields.
 */
package com.ixtanex.uhome.lottery;

import static com.ixtanex.uhome.lottery.LotteryCommon.BROADCAST_SHOW_LOTTERY_OF_SMARTAPP;
import static com.ixtanex.uhome.lottery.LotteryCommon.LOTTERY_PIC2_NAME;
import static com.ixtanex.uhome.lottery.LotteryCommon.LOTTERY_PIC2_PATH;
import static com.ixtanex.uhome.lottery.LotteryCommon.LOTTERY_PIC_NAME;
import static com.ixtanex.uhome.lottery.LotteryCommon.LOTTERY_PIC_PATH;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixtanex.uhome.Utilities;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.http.AsnycTaskDownload;
import com.ixtanex.uhome.barui.http.CommonRequest;
import com.ixtanex.uhome.barui.http.Download;
import com.ixtanex.uhome.utils.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateForServer implements AsnycTaskDownload.DoMyselfWork {
    /**
     * Set by analyzeJson and read in downloadDataFinished to choose between showing the lottery
     * and marking today as done.
     */
    private boolean isCanJoinLottery = false;
    private Context mContext = null;
    private String shareApp = "";
    private String lotteryId = "";
    private String sharePic = "";
    private String sharePic2 = "";
    private String isParticipated = "";
    private String shareText = "";

    /**
     * lotterySuccessFlag goes into the request URL. LotteryCommon passes 0 when it checks for
     * today's lottery and 1 from setLotteryOfToday.
     */
    public CommunicateForServer(final Context context, final int lotterySuccessFlag) {
        mContext = context;
        NetUtil.doDownload(mContext, new Download() {
            public void download() {
                AsnycTaskDownload taskDownload = new AsnycTaskDownload();
                taskDownload.setDoMyselfWork(CommunicateForServer.this);
                CommonRequest requst = new CommonRequest();
                requst.setUrl(CommonRequest.constructRequestData(context,
                        2, -1, -1,
                        Utilities.getPhoneIMEI(context), lotterySuccessFlag));
                requst.setDownloadType(CommonRequest.DOWNLOAD_TYPE_JSON);
                taskDownload.execute(requst);
            }
        });
    }

    public String getSharePic2() {
        return sharePic2;
    }

    public String getLotteryId() {
        return lotteryId;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareApp() {
        return shareApp;
    }

    /**
     * Builds the app-private image path. For example, lotteryId 7 gives LOTTERY_PIC_PATH +
     * "7/lottery_pic.png", which is where analyzeJson saves the first image.
     */
    public String getLotteryPicFile() {
        return LOTTERY_PIC_PATH + lotteryId + "/" + LOTTERY_PIC_NAME;
    }

    /**
     * Returns a path relative to external storage. Callers must prefix it with
     * Environment.getExternalStorageDirectory(), as analyzeJson and LotteryDetailActivity.share
     * do.
     */
    public String getLotteryPic2File() {
        return LOTTERY_PIC2_PATH + lotteryId + "/" + LOTTERY_PIC2_NAME;
    }

    @Override
    public boolean downloadJson(JSONArray jArray) {
        if (jArray == null || jArray.length() == 0)
            return false;

        return analyzeJson(jArray);
    }

    @Override
    public boolean analyzeJson(JSONArray jArray) {
        boolean result = false;
        if (jArray != null && jArray.length() > 0) {
            // The first item that is accepted is the lottery; later items are not read.
            for (int i = 0, len = jArray.length(); i < len && !result; ++i) {
                try {
                    // getString throws JSONException for a missing key. The catch at the end of
                    // the loop body then skips only this entry and moves on to the next one.
                    JSONObject jItem = jArray.getJSONObject(i);
                    lotteryId = jItem.getString("lotteryId");
                    // The literal string "null" marks an entry with no lottery, so that entry is
                    // skipped.
                    if (lotteryId.equals("null")) {
                        isCanJoinLottery = false;
                        continue;
                    } else {
                        isParticipated = jItem.getString("isParticipated");
                        // An entry already marked as participated is skipped as well.
                        if (isParticipated.equals("true")) {
                            isCanJoinLottery = false;
                            continue;
                        }
                    }
                    sharePic = jItem.getString("sharePic");
                    sharePic2 = jItem.getString("sharePic2");
                    shareApp = jItem.getString("shareApp");
                    shareText = jItem.getString("shareText");

                    byte[] data = null;
                    byte[] data2 = null;
                    // A download error is only logged. A null image from either URL (from a
                    // non-200 reply or an exception) skips the entry, so nothing is saved unless
                    // both images were fetched.
                    try {
                        data = getLotteryImage(sharePic);
                        data2 = getLotteryImage(sharePic2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data == null || data2 == null) {
                        continue;
                    }
                    // The first image goes to app-private storage and the second under external
                    // storage, each in a subfolder named after the lotteryId.
                    String bgPhotoPath = LOTTERY_PIC_PATH + lotteryId + "/";
                    String weiboBasePath = Environment
                            .getExternalStorageDirectory().getPath()
                            + LOTTERY_PIC2_PATH;
                    String weiboPhotoPath = weiboBasePath + lotteryId + "/";
                    // Rejects any lotteryId that resolves outside the base folders. For example,
                    // an id of "../x" canonicalises LOTTERY_PIC_PATH + "../x/lottery_pic.png" to a
                    // path above the lottery folder, so the entry is skipped.
                    if (!isInsideFolder(LOTTERY_PIC_PATH, bgPhotoPath + LOTTERY_PIC_NAME)
                            || !isInsideFolder(weiboBasePath, weiboPhotoPath + LOTTERY_PIC2_NAME)) {
                        isCanJoinLottery = false;
                        continue;
                    }
                    // Files that already exist are kept, so an image already saved for the same
                    // lotteryId is not rewritten.
                    if (!new File(bgPhotoPath + LOTTERY_PIC_NAME).exists()) {
                        Utils.saveImage(bgPhotoPath, LOTTERY_PIC_NAME, data);
                    }
                    if (!new File(weiboPhotoPath + LOTTERY_PIC2_NAME).exists()) {
                        Utils.saveImage(weiboPhotoPath, LOTTERY_PIC2_NAME, data2);
                    }

                    // Setting result ends the loop through its condition, so no later entry
                    // overwrites these fields.
                    isCanJoinLottery = true;
                    result = true;

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }
        return result;
    }

    @Override
    public boolean downloadFile() {
        return false;
    }

    /**
     * Appending the separator to the canonical base stops a sibling folder from matching. For
     * example, "/a/lottery2/f" does not start with "/a/lottery/". Any IOException while resolving
     * a path counts as outside.
     */
    private static boolean isInsideFolder(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null for a null path or a non-200 response. The connection is disconnected in the
     * finally block. Connection errors and a non-numeric Content-Length propagate to the caller.
     */
    private byte[] getLotteryImage(String path) throws Exception {
        byte[] data = null;
        if (path != null) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                InputStream inputStream = conn.getInputStream();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int length = inputStream.available();
                    if (!TextUtils
                            .isEmpty(conn.getHeaderField("Content-Length"))) {
                        length = Integer.valueOf(conn
                                .getHeaderField("Content-Length"));
                    }
                    data = readStream(inputStream, length);

                }
            } finally {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes both streams and returns the bytes. It
     * returns null only when the stream is null.
     */
    private byte[] readStream(InputStream inStream, int maxLength)
            throws Exception {
        byte[] data = null;
        if (inStream != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            data = outStream.toByteArray();
        }

        return data;
    }
    
    

    @Override
    public void downloadDataFinished(boolean isDownloadDataSuccess) {
        if (isDownloadDataSuccess) {
            if (isCanJoinLottery) {
                Utils.sendBroadcast(mContext,BROADCAST_SHOW_LOTTERY_OF_SMARTAPP);
            }else{            
                LotteryCommon.setTodayLotteryFlag(mContext);
            }
        }
    }

    @Override
    public void downloadFileFinished(boolean isDownloadDataSuccess) {

    }

}
