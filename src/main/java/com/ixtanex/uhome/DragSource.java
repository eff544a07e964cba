package com.ixtanex.uhome;

import android.view.View;

/**
 * Implemented by objects that want to be notified when a drag of one of their
 * items has finished.
 */
public interface DragSource {

    /**
     * Called when a drag that started from this source has been completed.
     * 
     * @param target the view where the item was dropped
     * @param d describes the drag operation that was performed
     * @param success indicates if the drag was accepted or not
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success);
}
