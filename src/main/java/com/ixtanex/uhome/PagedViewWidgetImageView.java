/*
 * ImageView whose layout requests can be switched off through the public mAllowRequestLayout flag,
 * so callers can change its content without triggering a layout pass while the flag is false.
 */
package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class PagedViewWidgetImageView extends ImageView {
    // When false, requestLayout() calls are ignored.
    public boolean mAllowRequestLayout = true;

    public PagedViewWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {
        if (mAllowRequestLayout) {
            super.requestLayout();
        }
    }

}
