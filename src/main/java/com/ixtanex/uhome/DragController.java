package com.ixtanex.uhome;

/**
 * Runs a drag from its source to a drop target.
 */
public class DragController {
    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }
    // TODO(#10)
}
