package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Requests the listener's URL in the background and hands the response to the listener.
 */
public class HttpAsyncTask extends AsyncTask<Integer, Void, Object> {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    /** The status reported when no response came. */
    public static final int ERROR_NO_RESPONSE = -1;

    private final Context mContext;
    private HttpTaskLisenter mListener;
    private int mStatus = ERROR_NO_RESPONSE;

    public HttpAsyncTask(Context context) {
        mContext = context;
    }

    public void setHttpTaskListener(HttpTaskLisenter listener) {
        mListener = listener;
    }

    @Override
    protected Object doInBackground(Integer... method) {
        String url = mListener.generateURL();
        HttpUriRequest request = method.length > 0 && method[0] == METHOD_POST
                ? new HttpPost(url) : new HttpGet(url);
        try (CloseableHttpClient client = newClient()) {
            HttpResponse response = client.execute(request);
            mStatus = response.getStatusLine().getStatusCode();
            if (mStatus != HttpStatus.SC_OK || isCancelled()) {
                return null;
            }
            Object result = mListener.onDealReceivedResponse(response);
            if (result == null) {
                mStatus = ERROR_NO_RESPONSE;
            }
            return result;
        } catch (Exception e) {
            mStatus = ERROR_NO_RESPONSE;
            return null;
        }
    }

    /**
     * A client for plain HTTP, which is all the servers use. httpclient's default one would
     * build its SSL socket factory, which needs org.apache.http.conn.ssl classes newer than
     * those that Android keeps on its boot class path (and Robolectric in android-all).
     */
    private static CloseableHttpClient newClient() {
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build())).build();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            mListener.onTaskCompleted(result);
        } else {
            mListener.onTaskError(mStatus);
        }
    }
}
