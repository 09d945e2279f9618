/*
 * Holds the pull state for one ListView and adds the header and footer to it on construction. The
 * owning list passes each touch event to onTouchEvent before its own handling. Moves at the top
 * resize the header, and moves at the end, with loading enabled, grow the footer margin. The
 * release decides whether to call onRefresh or onLoadMore and then snaps both back. The host ends
 * each call with stopRefresh or stopLoadMore, because a new refresh or load is not started while
 * the flag of the running one is set.
 */
package com.ixmenia.kuaibu.views.swipexlistview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The pull-to-refresh / pull-to-load-more state shared by XListView and SwipeXListView: adds the
 * header and footer to the list, follows the pull in onTouchEvent and calls the listener.
 */
class XListViewPuller {
    /** The header and footer move by the finger's distance divided by this. */
    private static final float OFFSET_RATIO = 1.8f;
    /** Pulling the footer up by more than this (dp) on release loads more. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private final ListView mListView;
    private final XListViewHeader mHeaderView;
    private final XListViewFooter mFooterView;
    /**
     * Load-more threshold in pixels: 50 dp at density 2.0 gives 100 px.
     */
    private final int mPullLoadMoreDelta;

    private XListView.IXListViewListener mListener;
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * -1 means no previous position. onTouchEvent then takes the first event's position, so that
     * event's delta is 0.
     */
    private float mLastY = -1;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    XListViewPuller(ListView listView) {
        mListView = listView;
        mHeaderView = new XListViewHeader(listView.getContext());
        mFooterView = new XListViewFooter(listView.getContext());
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP
                * listView.getResources().getDisplayMetrics().density + 0.5f);
        // Header and footer are added as not selectable and with no data object.
        listView.addHeaderView(mHeaderView, null, false);
        listView.addFooterView(mFooterView, null, false);
        // Loading more starts disabled, matching mEnablePullLoad, so the footer takes no space
        // until setPullLoadEnable(true).
        mFooterView.hide();
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
    }

    void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears a load still marked as running, so the footer and a later pull can
            // start a new one.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    void setXListViewListener(XListView.IXListViewListener listener) {
        mListener = listener;
    }

    void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    /** Follows the pull; the list's own handling of the event runs after this. */
    void onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates, so the measure is not shifted as the list itself
                // scrolls. The value is positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only while the first row is visible and the header
                // is already open or the finger moves down. An upward move with a closed header is
                // left to the list.
                if (mListView.getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // A 90 px finger move opens the header by 90 / 1.8 = 50 px.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && mListView.getLastVisiblePosition() == mListView.getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so that an upward move, e.g. -36 px, adds 20 px of
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture and reset the last position.
                mLastY = -1;
                if (mListView.getFirstVisiblePosition() == 0) {
                    // A release with the header opened past its content height starts a refresh,
                    // unless one is already running.
                    if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Runs after the state change, so a refresh that has just started leaves the
                    // header at content height instead of closing it.
                    resetHeaderHeight();
                }
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    // A load starts only when the margin is past the threshold, loading is enabled
                    // and no load is running. The margin is reset in every case.
                    if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof SwipeXListView.OnXScrollListener) {
            ((SwipeXListView.OnXScrollListener) mScrollListener).onXScrolling(mListView);
        }
    }

    private void updateHeaderHeight(float delta) {
        // The cast drops the fraction, so a 1 px finger move (0.55 after the ratio) does not move
        // the header.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // keep the header in view while it grows
        mListView.setSelection(0);
    }

    /** Closes the header, or leaves the content height showing while a refresh runs. */
    private void resetHeaderHeight() {
        // While refreshing, a header at or below content height is left as it is, and a taller one
        // snaps down, e.g. from 230 to 180. When not refreshing, the header closes to 0.
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        if (mPullRefreshing && height <= mHeaderView.getContentHeight()) {
            return;
        }
        mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
        invokeOnScrolling();
    }

    private void updateFooterHeight(float delta) {
        // The new margin is computed first so the hint matches it. setBottomMargin raises a
        // negative sum to 0.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (!mPullLoading) {
            if (height > mPullLoadMoreDelta) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
        invokeOnScrolling();
    }

    private void resetFooterHeight() {
        if (mFooterView.getBottomMargin() > 0) {
            mFooterView.setBottomMargin(0);
            invokeOnScrolling();
        }
    }

    private void startLoadMore() {
        // The flag is set before the listener runs, so a stopLoadMore called from inside
        // onLoadMore still resets the footer.
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
