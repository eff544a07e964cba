package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bar at the top of the home screen that shows the drop targets during a drag.
 */
public class SearchDropTargetBar extends FrameLayout {
    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void deferOnDragEnd() {
        // TODO(#10)
    }

    public void onDragEnd() {
        // TODO(#10)
    }
}
