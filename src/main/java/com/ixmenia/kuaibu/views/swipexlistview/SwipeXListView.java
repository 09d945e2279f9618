package com.ixmenia.kuaibu.views.swipexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.fortysevendeg.swipelistview.SwipeListView;

/**
 * SwipeListView (rows swipe to reveal their back view) with the XListView header and footer:
 * pull down to refresh, pull up or click the footer to load more.
 */
public class SwipeXListView extends SwipeListView {

    private final XListViewPuller mPuller;

    public SwipeXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPuller = new XListViewPuller(this);
    }

    /**
     * Shows the load-more footer (true) or hides it (false).
     */
    public void setPullLoadEnable(boolean enable) {
        mPuller.setPullLoadEnable(enable);
    }

    public void stopRefresh() {
        mPuller.stopRefresh();
    }

    public void stopLoadMore() {
        mPuller.stopLoadMore();
    }

    public void setRefreshTime(String time) {
        mPuller.setRefreshTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mPuller.setXListViewListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPuller.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Implemented by the host to refresh and to load the next page.
     */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    /**
     * A scroll listener that also hears when the header or footer is pulled.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }
}
