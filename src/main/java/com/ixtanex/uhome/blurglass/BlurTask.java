package com.ixtanex.uhome.blurglass;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in the background and tells its listener when done.
 */
public class BlurTask {
    /** Told when the blur is done. */
    public interface Listener {
        void onBlurOperationFinished();
    }

    private final Listener mListener;

    public BlurTask(Context context, Listener listener, Bitmap source, int radius) {
        mListener = listener;
        // TODO(#11)
    }

    public void cancel() {
        // TODO(#11)
    }
}
