package com.ixtanex.uhome.barui.layout.userlayout.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanex.uhome.barui.common.FullScreenView;

/**
 * The camera item's full-screen page: the preview, the shutter and the last photo.
 */
public class CameraFullScreenView extends FullScreenView {
    public CameraFullScreenView(Context context) {
        this(context, null);
    }

    public CameraFullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showLastPhoto() {
        // TODO(#6)
    }
}
