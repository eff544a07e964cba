package com.ixtanex.uhome;

import android.content.Context;
import android.view.View;

/**
 * The picture of a dragged item that follows the finger.
 */
public class DragView extends View {
    public DragView(Context context) {
        super(context);
        // TODO(#10)
    }
}
