package com.ixtanex.uhome.barui.http;

import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * Fetches what a CommonRequest names and hands it to a DoMyselfWork.
 */
public class AsnycTaskDownload extends AsyncTask<CommonRequest, Void, Boolean> {
    /** What a caller does with the fetched data. */
    public interface DoMyselfWork {
        boolean downloadJson(JSONArray jArray);

        boolean analyzeJson(JSONArray jArray);

        boolean downloadFile();

        void downloadDataFinished(boolean isDownloadDataSuccess);

        void downloadFileFinished(boolean isDownloadDataSuccess);
    }

    private DoMyselfWork mDoMyselfWork;

    public AsnycTaskDownload setDoMyselfWork(DoMyselfWork doMyselfWork) {
        mDoMyselfWork = doMyselfWork;
        return this;
    }

    @Override
    protected Boolean doInBackground(CommonRequest... requests) {
        // TODO(#8): the store issue fills this in.
        return false;
    }
}
