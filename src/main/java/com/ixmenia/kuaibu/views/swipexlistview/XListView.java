package com.ixmenia.kuaibu.views.swipexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-down-to-refresh (a header) and pull-up or click-to-load-more (a footer).
 * The host gets onRefresh / onLoadMore through IXListViewListener and ends them with stopRefresh /
 * stopLoadMore. A scroll listener that is a SwipeXListView.OnXScrollListener also hears
 * onXScrolling while the header or footer moves.
 */
public class XListView extends ListView {

    private final XListViewPuller mPuller;

    public XListView(Context context) {
        super(context);
        mPuller = new XListViewPuller(this);
    }

    public XListView(Context context, AttributeSet attrs) {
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
    public void setOnScrollListener(OnScrollListener l) {
        mPuller.setOnScrollListener(l);
        super.setOnScrollListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPuller.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Implemented by the host to refresh and to load the next page.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
