/*
 * Lets a swipe adapter give each position its swipe layout id.
 */
package com.ixmenia.kuaibu.ui.swipexlistview.swipe;

public interface SwipeAdapterInterface {

    public int getSwipeLayoutResourceId(int position);
}
