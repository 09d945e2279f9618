// Stand-in for 47deg SwipeListView's SwipeListViewListener (library not served): what SwipeListView reports: a click on
// a row's front view and the rows dismissed.
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    void onClickFrontView(int position);

    void onDismiss(int[] reverseSortedPositions);
}
