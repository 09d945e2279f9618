// Stand-in for 47deg SwipeListView's BaseSwipeListViewListener (library not served): a SwipeListViewListener whose
// methods do nothing, for subclasses to override.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
