package com.ixmenia.kuaibu.ui.swipexlistview.swipe;

import java.util.List;

/**
 * Tracks open swipe list items; the Mode set through setMode decides how other open items are
 * treated when one opens.
 */
public interface SwipeItemMangerInterface {

    /**
     * change the mode of swipe listView item
     *
     * @param mode
     */
    public void setMode(SwipeItemMangerImpl.Mode mode);

    public SwipeItemMangerImpl.Mode getMode();

    /**
     * Openes a particular item
     *
     * @param position
     */
    public void openItem(int position);

    /**
     * closes a particular item
     *
     * @param position
     */
    public void closeItem(int position);

    /**
     * close all opened items except the given layout
     */
    public void closeAllExcept(SwipeLayout layout);

    /**
     * get open items list
     *
     * @return
     */
    public List<Integer> getOpenItems();

    /**
     * get all shown swipe layouts
     */
    public List<SwipeLayout> getOpenLayouts();

    /**
     * remove swipe layouts
     *
     * @param layout
     */
    public void removeShownLayouts(SwipeLayout layout);

    /**
     * returns whether item is opened
     */
    public boolean isOpen(int position);

}
