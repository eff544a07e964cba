package com.ixtanex.uhome;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's root view, over which dragged items move.
 */
public class DragLayer extends FrameLayout {
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where view is, in this layer's coordinates. */
    public void getViewRectRelativeToSelf(View view, Rect r) {
        // TODO(#10)
    }

    public void animateView(View view, Rect from, Rect to, float finalAlpha, float finalScale,
            int duration, TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator,
            Runnable onCompleteRunnable, boolean fadeOut) {
        // TODO(#10)
    }
}
