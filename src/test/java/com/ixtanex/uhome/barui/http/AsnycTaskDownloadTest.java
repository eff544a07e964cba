/*
 * Runs AsnycTaskDownload JSON fetches after StandIns.start() and checks where its callbacks run
 * and how a failed fetch ends. Work records what each callback receives and whether it ran on the
 * main looper. fetch builds a JSON request, executes it and blocks until downloadDataFinished has
 * run. Three cases follow: a lottery array, a path with no answer, and a picture that is not JSON.
 */
package com.ixtanex.uhome.barui.http;

import static com.ixtanex.uhome.update.UpdateTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixtanex.uhome.StandIns;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON fetch that the lottery (and the bar store) run through. */
@RunWith(RobolectricTestRunner.class)
public class AsnycTaskDownloadTest {
    /** Records what the fetch hands on, and whether on the main thread. */
    private static class Work implements AsnycTaskDownload.DoMyselfWork {
        /**
         * Volatile because downloadJson writes these on the worker thread while the test thread
         * reads them.
         */
        volatile JSONArray mJson;
        volatile boolean mJsonOnMain;
        /**
         * Stays null until downloadDataFinished runs, and fetch polls on exactly that null.
         */
        Boolean mFinished;
        boolean mFinishedOnMain;

        public boolean downloadJson(JSONArray jArray) {
            mJson = jArray;
            mJsonOnMain = Looper.myLooper() == Looper.getMainLooper();
            return true;
        }

        public boolean analyzeJson(JSONArray jArray) {
            return false;
        }

        public boolean downloadFile() {
            return false;
        }

        public void downloadDataFinished(boolean isDownloadDataSuccess) {
            mFinished = isDownloadDataSuccess;
            mFinishedOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        public void downloadFileFinished(boolean isDownloadDataSuccess) {
        }
    }

    private static Work fetch(String url) throws Exception {
        Work work = new Work();
        CommonRequest request = new CommonRequest();
        request.setUrl(url);
        request.setDownloadType(CommonRequest.DOWNLOAD_TYPE_JSON);
        new AsnycTaskDownload().setDoMyselfWork(work).execute(request);
        // Returns only after the final callback, so every field is set when the asserts run.
        waitFor(() -> work.mFinished != null);
        return work;
    }

    @Test
    public void theArrayIsHandledOnTheWorkerTheEndOnTheMainThreadAnyErrorEndsFalse() throws Exception {
        // Started before any request so the addresses below get an answer.
        StandIns.start();
        Work lottery = fetch("http://appstore.example/lottery/?imei=fetch-test&weibo=0");
        assertEquals("1", lottery.mJson.getJSONObject(0).getString("lotteryId"));
        // The array is handed on off the main thread, while the end below arrives on it.
        assertFalse(lottery.mJsonOnMain);
        assertTrue(lottery.mFinished);
        assertTrue(lottery.mFinishedOnMain);

        // A path with no answer hands on no array, and the end reports false.
        Work missing = fetch("http://appstore.example/nothing/here");
        assertNull(missing.mJson);
        assertFalse(missing.mFinished);
        // An answer that is not a JSON array also hands on nothing and ends false.
        Work picture = fetch("http://appstore.example/lottery/lottery.png");
        assertNull(picture.mJson);
        assertFalse(picture.mFinished);
    }
}
