package com.ixtanex.uhome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag from its source to a drop target: the drag layer hands it the touch events, it
 * moves the drag view with the finger and tells the targets and listeners.
 */
public class DragController {
    /** The item leaves its place while it is dragged. */
    public static final int DRAG_ACTION_MOVE = 0;

    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Launcher mLauncher;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final Rect mRect = new Rect();
    private DropTarget.DragObject mDragObject;
    private DropTarget mLastDropTarget;
    private int mMotionDownX;
    private int mMotionDownY;
    /** Where the finger holds the drag view, from its top-left corner. */
    private int mRegistrationX;
    private int mRegistrationY;

    public DragController(Launcher launcher) {
        mLauncher = launcher;
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public boolean isDragging() {
        return mDragObject != null;
    }

    /**
     * Starts dragging a picture of v, which the finger holds where it went down; dragInfo is what
     * the drop target gets.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        DragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.getViewRectRelativeToSelf(v, mRect);
        int left = mRect.centerX() - b.getWidth() / 2;
        int top = mRect.centerY() - b.getHeight() / 2;
        mRegistrationX = mMotionDownX - left;
        mRegistrationY = mMotionDownY - top;

        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        mDragObject.dragView = new DragView(mLauncher, b);
        mDragObject.dragView.show(dragLayer, left, top);
        handleMove(mMotionDownX, mMotionDownY);
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMotionDownX = (int) ev.getX();
            mMotionDownY = (int) ev.getY();
        }
        return isDragging();
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleMove(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    /** Ends the drag without a drop: the item goes back to its source. */
    public void cancelDrag() {
        if (!isDragging()) {
            return;
        }
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
        }
        mDragObject.dragView.remove();
        mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
        endDrag();
    }

    private void handleMove(int x, int y) {
        mDragObject.x = x;
        mDragObject.y = y;
        mDragObject.dragView.move(x - mRegistrationX, y - mRegistrationY);
        DropTarget target = findDropTarget(x, y);
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            if (target != null) {
                target.onDragEnter(mDragObject);
            }
            mLastDropTarget = target;
        }
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y);
        boolean accepted = false;
        if (target != null) {
            mDragObject.dragComplete = true;
            target.onDragExit(mDragObject);
            if (target.acceptDrop(mDragObject)) {
                // The target takes the drag view over (the trash animates it away).
                target.onDrop(mDragObject);
                accepted = true;
            }
        }
        if (!accepted) {
            mDragObject.dragView.remove();
        }
        mDragObject.dragSource.onDropCompleted((View) target, mDragObject, accepted);
        endDrag();
    }

    private void endDrag() {
        mDragObject = null;
        mLastDropTarget = null;
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragEnd();
        }
    }

    private DropTarget findDropTarget(int x, int y) {
        for (DropTarget target : mDropTargets) {
            View view = (View) target;
            if (view.isShown() && target.isDropEnabled()) {
                mLauncher.getDragLayer().getViewRectRelativeToSelf(view, mRect);
                if (mRect.contains(x, y)) {
                    return target;
                }
            }
        }
        return null;
    }
}
