package com.ixtanex.uhome.barui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The full-screen page of a bar item.
 */
public class FullScreenView extends FrameLayout {
    private static boolean sFullScreenAutoSrolling = false;

    protected int downX;
    protected int downY;
    protected int moveX;
    protected int moveY;

    public FullScreenView(Context context) {
        this(context, null);
    }

    public FullScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True while a page slides in or out by itself. */
    public static boolean isFullScreenAutoSrolling() {
        return sFullScreenAutoSrolling;
    }

    public static void setFullScreenAutoSrolling(boolean autoScrolling) {
        sFullScreenAutoSrolling = autoScrolling;
    }

    /** Slides the page closed to the left. */
    public void fullScreenAutoLeftScroll(boolean unused) {
        // TODO(#3): the bar issue fills this in.
    }
}
