/*
 * Contract for tracking which swipe rows are open, by position or by layout, under a settable
 * mode; two methods act on layout objects instead of positions.
 */
package com.ixmenia.kuaibu.views.swipexlistview.swipe;

import java.util.List;

public interface SwipeItemMangerInterface {

	void openItem(int position);

	void closeItem(int position);

	void closeAllExcept(SwipeLayout layout);

	List<Integer> getOpenItems();

	List<SwipeLayout> getOpenLayouts();

	boolean isOpen(int position);

	SwipeItemMangerImpl.Mode getMode();

	void setMode(SwipeItemMangerImpl.Mode mode);

    /**
     * remove shown layout.
     *
     * @param layout
     */
    void removeShownLayouts(SwipeLayout layout);
}
