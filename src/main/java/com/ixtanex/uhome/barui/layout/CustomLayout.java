package com.ixtanex.uhome.barui.layout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The wrapper of one bar item in its list row.
 */
public class CustomLayout extends LinearLayout {
    public CustomLayout(Context context) {
        super(context);
    }
}
