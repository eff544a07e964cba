package com.ixtanex.uhome;

/**
 * A place that a dragged item can be dropped on.
 */
public interface DropTarget {
    /** What is being dragged, and how far the drag is. */
    class DragObject {
        public int x = -1;
        public int y = -1;
        /** Set once the drop is done. */
        public boolean dragComplete = false;
        /** The view that follows the finger. */
        public DragView dragView = null;
        /** The dragged item: an ItemInfo, or a card index for a preview card. */
        public Object dragInfo = null;
        public DragSource dragSource = null;
    }

    /** Whether this target takes part in the drag going on. */
    boolean isDropEnabled();

    boolean acceptDrop(DragObject d);

    void onDrop(DragObject d);

    void onDragEnter(DragObject d);

    void onDragExit(DragObject d);
}
