package com.ixtanex.uhome;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page of screen cards in preview mode.
 */
public class UPreviewItem extends FrameLayout implements DragSource {
    /** Which page of cards this is. */
    public int mPage;
    /** Set when a card of this page was dropped on a target. */
    public boolean hasDroped;

    public UPreviewItem(Context context) {
        super(context);
    }

    /** Deletes the screen of the card at index within this page. */
    public void onDeleteCard(UPreviewItem item, int index) {
        // TODO(#10)
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        // TODO(#10)
    }
}
