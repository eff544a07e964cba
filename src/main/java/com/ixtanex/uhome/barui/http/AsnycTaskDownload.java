/*
 * Runs one HTTP GET per task and routes the body by the request's download type. The request is
 * kept in a field because onPostExecute needs its type and handler again. The DoMyselfWork must be
 * set before execute, since both thread stages call it. Success means only that no step threw; the
 * booleans the callbacks return do not change it.
 */
package com.ixtanex.uhome.barui.http;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fetches what a CommonRequest names and hands it to a DoMyselfWork: a JSON array to
 * downloadJson, or a file saved under the request's file name to downloadFile, both on the
 * worker thread; then downloadDataFinished or downloadFileFinished on the main thread, with
 * false for any error.
 */
public class AsnycTaskDownload extends AsyncTask<CommonRequest, Void, CommonResponse> {
    private static final String TAG = "AsnycTaskDownload";
    /**
     * Milliseconds, used both to connect and as the longest wait for each read of data.
     */
    private static final int TIMEOUT = 5000;

    /** What a caller does with the fetched data. */
    public interface DoMyselfWork {
        boolean downloadJson(JSONArray jArray);

        boolean analyzeJson(JSONArray jArray);

        boolean downloadFile();

        void downloadDataFinished(boolean isDownloadDataSuccess);

        void downloadFileFinished(boolean isDownloadDataSuccess);
    }

    private DoMyselfWork mDoMyselfWork;
    private CommonRequest mRequest;

    public AsnycTaskDownload setDoMyselfWork(DoMyselfWork doMyselfWork) {
        mDoMyselfWork = doMyselfWork;
        return this;
    }

    @Override
    protected CommonResponse doInBackground(CommonRequest... requests) {
        // Only the first request is used; any others passed to execute are ignored.
        mRequest = requests[0];
        CommonResponse response = new CommonResponse();
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            HttpResponse http = new DefaultHttpClient(params).execute(new HttpGet(mRequest.getUrl()));
            // Any status but 200 returns before any callback runs, so the result stays as
            // CommonResponse starts it.
            if (http.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return response;
            }
            if (mRequest.getDownloadType() == CommonRequest.DOWNLOAD_TYPE_FILE) {
                // The stream is closed before downloadFile runs, so the callback sees the whole
                // file; an existing file of that name is overwritten.
                try (OutputStream out = new FileOutputStream(mRequest.getDownloadFileName())) {
                    http.getEntity().writeTo(out);
                }
                mDoMyselfWork.downloadFile();
            } else {
                // A body that is not a JSON array throws here and is caught below, so downloadJson
                // is not called.
                mDoMyselfWork.downloadJson(new JSONArray(EntityUtils.toString(http.getEntity(), "UTF-8")));
            }
            response.setRequstResult(true);
        } catch (Exception e) {
            Log.w(TAG, "Could not fetch " + mRequest.getUrl(), e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(CommonResponse response) {
        // Runs on the main thread after doInBackground. Only file downloads also send
        // MSG_DOWNLOAD_FINISH, and only when the request has a handler.
        if (mRequest.getDownloadType() == CommonRequest.DOWNLOAD_TYPE_FILE) {
            mDoMyselfWork.downloadFileFinished(response.getRequstResult());
            if (mRequest.getHandler() != null) {
                mRequest.getHandler().sendEmptyMessage(CommonRequest.MSG_DOWNLOAD_FINISH);
            }
        } else {
            mDoMyselfWork.downloadDataFinished(response.getRequstResult());
        }
    }
}
