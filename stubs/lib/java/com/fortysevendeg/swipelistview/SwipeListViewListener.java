// Stand-in for 47deg SwipeListView's SwipeListViewListener (library not served): what SwipeListView reports: a click on
// a row's front view. onDismiss is here for the app's listeners that override it; the stand-in never dismisses.
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {

    void onClickFrontView(int position);

    void onDismiss(int[] reverseSortedPositions);
}
