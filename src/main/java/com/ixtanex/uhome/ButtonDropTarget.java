package com.ixtanex.uhome;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A drop target shown as a button in the drop-target bar.
 */
public class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {
    protected Launcher mLauncher;
    protected SearchDropTargetBar mSearchDropTargetBar;
    /** Whether this target takes part in the drag going on. */
    protected boolean mActive;
    /** Tints the dragged item while it hovers over this target. */
    protected Paint mHoverPaint = new Paint();

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    void setSearchDropTargetBar(SearchDropTargetBar searchDropTargetBar) {
        mSearchDropTargetBar = searchDropTargetBar;
    }

    @Override
    public boolean isDropEnabled() {
        return mActive;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return false;
    }

    @Override
    public void onDrop(DragObject d) {
    }

    @Override
    public void onDragEnter(DragObject d) {
        d.dragView.setPaint(mHoverPaint);
    }

    @Override
    public void onDragExit(DragObject d) {
        d.dragView.setPaint(null);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
    }
}
