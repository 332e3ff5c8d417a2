package com.rd.gjd.act.scrollable;

/**
 * Lets a host ask a view whether it can scroll further vertically in the given direction.
 */
public interface CanScrollVerticallyDelegate{ 
    /**
     * @return true if the view can scroll in the given direction. Return false otherwise.
     */
    public boolean canScrollVertically(int direction);
}
