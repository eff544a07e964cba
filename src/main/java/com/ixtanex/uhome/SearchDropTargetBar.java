package com.ixtanex.uhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The bar at the top of the home screen that shows the drop targets during a drag.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {
    /** How long a warning of the trash stays readable after the drop. */
    private static final int WARNING_DURATION = 2000;

    private View mDropTargetBar;
    private DeleteDropTarget mDeleteDropTarget;
    private boolean mDeferOnDragEnd;

    private final Runnable mHideDropTargetBar = new Runnable() {
        public void run() {
            mDropTargetBar.setVisibility(View.GONE);
        }
    };

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDropTargetBar = findViewById(R.id.drag_target_bar);
        mDeleteDropTarget = (DeleteDropTarget) findViewById(R.id.delete_target_text);
        mDeleteDropTarget.setParentView(mDropTargetBar);
        mDeleteDropTarget.setParentImage((ImageView) findViewById(R.id.delete_target_image));
    }

    void setup(Launcher launcher, DragController dragController) {
        dragController.addDragListener(this);
        dragController.addDragListener(mDeleteDropTarget);
        dragController.addDropTarget(mDeleteDropTarget);
        mDeleteDropTarget.setLauncher(launcher);
        mDeleteDropTarget.setSearchDropTargetBar(this);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The trash shows itself; a warning of the last drop that still waits goes.
        removeCallbacks(mHideDropTargetBar);
    }

    /** The next onDragEnd is the drag controller's while the trash still animates: it is skipped. */
    public void deferOnDragEnd() {
        mDeferOnDragEnd = true;
    }

    @Override
    public void onDragEnd() {
        if (mDeferOnDragEnd) {
            mDeferOnDragEnd = false;
        } else if (mDeleteDropTarget.mDeleteDropNormal) {
            mHideDropTargetBar.run();
        } else {
            postDelayed(mHideDropTargetBar, WARNING_DURATION);
        }
    }
}
