package com.ixtanex.uhome;

/**
 * An interface for an object that can receive scrolling events during a drag event.
 */
public interface DragScroller {
    /**
     * Entering the scroll area carries the drag point and a direction. Exiting carries neither.
     */
    public boolean onEnterScrollArea(int x, int y, int direction);
    public boolean onExitScrollArea();
    public void scrollLeft();
    public void scrollRight();
}
