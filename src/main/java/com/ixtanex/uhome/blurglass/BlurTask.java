package com.ixtanex.uhome.blurglass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

/**
 * Blurs a bitmap in the background, draws the result back into it and tells its listener when
 * done.
 */
public class BlurTask {
    /** Told when the blur is done. */
    public interface Listener {
        void onBlurOperationFinished();
    }

    private final Listener mListener;
    private final AsyncTask<Void, Void, Bitmap> mTask;

    public BlurTask(Context context, Listener listener, final Bitmap source, final int radius) {
        mListener = listener;
        mTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return Blur.apply(source, radius);
            }

            @Override
            protected void onPostExecute(Bitmap blurred) {
                new Canvas(source).drawBitmap(blurred, 0, 0, null);
                blurred.recycle();
                mListener.onBlurOperationFinished();
            }
        };
        mTask.execute();
    }

    public void cancel() {
        mTask.cancel(true);
    }
}
