/*
 * Builds the pull-to-refresh header in code: a spinner and two text lines in a fixed-height
 * container. The container sits at the bottom of an outer layout whose height starts at 0.
 * XListViewPuller opens the header by changing that outer height through setVisibleHeight. It
 * compares the result with getContentHeight to decide whether a release refreshes, and calls
 * setState to switch the spinner and hint. setRefreshTime fills and shows the time line.
 */
package com.ixmenia.kuaibu.views.swipexlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh header of XListView and SwipeXListView. Its visible height follows the pull;
 * the hint text shows the state and the time line the last refresh time.
 */
class XListViewHeader extends LinearLayout {
    /**
     * State codes for setState; values other than READY and REFRESHING take the default branch and
     * show the normal hint.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    /** Height of the content in dp; pulling past it arms the refresh. */
    private static final int CONTENT_HEIGHT_DP = 60;

    private static final String HINT_NORMAL = "下拉刷新";
    private static final String HINT_READY = "松开刷新数据";
    private static final String HINT_REFRESHING = "正在加载...";
    private static final String LAST_TIME = "上次更新时间：";

    private final LinearLayout mContainer;
    private final TextView mHintTextView;
    private final TextView mTimeTextView;
    private final ProgressBar mProgressBar;
    private final int mContentHeight;
    /**
     * Last state applied, so setState can skip repeats. It starts as normal to match the hint text
     * set in the constructor.
     */
    private int mState = STATE_NORMAL;

    XListViewHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels, rounded: density 3.0 gives 180.5, which the cast cuts to 180.
        mContentHeight = (int) (CONTENT_HEIGHT_DP * density + 0.5f);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);

        mProgressBar = new ProgressBar(context);
        int progressSize = (int) (30 * density + 0.5f);
        LayoutParams progressParams = new LayoutParams(progressSize, progressSize);
        progressParams.rightMargin = (int) (10 * density + 0.5f);
        mProgressBar.setVisibility(View.GONE);
        mContainer.addView(mProgressBar, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHintTextView = new TextView(context);
        mHintTextView.setTextColor(Color.DKGRAY);
        mHintTextView.setText(HINT_NORMAL);
        texts.addView(mHintTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTimeTextView = new TextView(context);
        mTimeTextView.setTextColor(Color.GRAY);
        mTimeTextView.setTextSize(12);
        // The time line stays hidden until setRefreshTime is first called.
        mTimeTextView.setVisibility(View.GONE);
        texts.addView(mTimeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContainer.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The container starts closed; the content keeps its own height at the bottom of it.
        LinearLayout content = new LinearLayout(context);
        // Because of bottom gravity, the lowest part of the container shows first as the outer
        // height grows from 0. Past mContentHeight, the extra space opens above the content.
        content.setGravity(Gravity.BOTTOM);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
        setGravity(Gravity.BOTTOM);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    int getContentHeight() {
        return mContentHeight;
    }

    void setState(int state) {
        // Asking for the current state again does nothing, so the puller can call this on every
        // move without resetting the texts.
        if (state == mState) {
            return;
        }
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintTextView.setText(HINT_READY);
                break;
            case STATE_REFRESHING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintTextView.setText(HINT_REFRESHING);
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintTextView.setText(HINT_NORMAL);
                break;
        }
        mState = state;
    }

    /**
     * Changes the height of the outer child, not of the container. A negative value, e.g. from an
     * upward move, becomes 0.
     */
    void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        View content = getChildAt(0);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = height;
        content.setLayoutParams(lp);
    }

    /**
     * Reads the height last set in the layout params, not a measured one, so it is current right
     * after setVisibleHeight, before any layout pass.
     */
    int getVisibleHeight() {
        return getChildAt(0).getLayoutParams().height;
    }

    void setRefreshTime(String time) {
        // The given time is appended to a fixed label without any formatting.
        mTimeTextView.setText(LAST_TIME + time);
        mTimeTextView.setVisibility(View.VISIBLE);
    }
}
