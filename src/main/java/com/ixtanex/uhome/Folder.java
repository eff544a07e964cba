package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An open folder: the shortcuts in it.
 */
public class Folder extends LinearLayout implements DragSource {
    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // TODO(#10)
    }
}
