/*
 * Supplies the swipe layout resource id for each list position.
 */
package com.ixmenia.kuaibu.views.swipexlistview.swipe;

public interface SwipeAdapterInterface {

	public int getSwipeLayoutResourceId(int position);

}
