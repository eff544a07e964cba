package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * On a large screen in landscape, the half beside the bar list that shows the chosen item.
 */
public class LargeScreenBarUiLayout extends FrameLayout {
    /** Set when a touch on the list chose the item to show. */
    public boolean isTouchRightList = false;
    private int mGroupViewId = -1;

    public LargeScreenBarUiLayout(Context context) {
        this(context, null);
    }

    public LargeScreenBarUiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the item with this view group id. */
    public void setGroupViewId(int id) {
        // TODO(#3): the bar issue fills this in.
        mGroupViewId = id;
    }
}
