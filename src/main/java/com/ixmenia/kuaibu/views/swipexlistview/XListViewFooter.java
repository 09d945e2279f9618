/*
 * Builds the load-more footer in code: a centered row holding a hidden spinner and a hint text,
 * placed inside the outer layout. XListViewPuller drives it. It calls setState to switch the
 * spinner and hint, and setBottomMargin as the user pulls up past the end of the list. It calls
 * hide or show when loading more is turned off or on.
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
 * Load-more footer of XListView and SwipeXListView. Its bottom margin follows a pull up past the
 * end of the list; the hint text shows the state. Hidden while loading more is disabled.
 */
class XListViewFooter extends LinearLayout {
    /**
     * State codes taken by setState; any other value falls to the default branch and shows the
     * normal hint.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_LOADING = 2;

    private static final String HINT_NORMAL = "查看更多";
    private static final String HINT_READY = "松开载入更多";
    private static final String HINT_LOADING = "正在加载...";

    private final LinearLayout mContent;
    private final TextView mHintView;
    private final ProgressBar mProgressBar;
    private final int mPadding;

    XListViewFooter(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding: density 2.0 gives 20.5, which the cast cuts to
        // 20. The same value is the content padding and the gap to the right of the spinner.
        mPadding = (int) (10 * density + 0.5f);

        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        mContent.setPadding(mPadding, mPadding, mPadding, mPadding);

        mProgressBar = new ProgressBar(context);
        int progressSize = (int) (24 * density + 0.5f);
        LayoutParams progressParams = new LayoutParams(progressSize, progressSize);
        progressParams.rightMargin = mPadding;
        // The spinner stays hidden until setState(STATE_LOADING).
        mProgressBar.setVisibility(View.GONE);
        mContent.addView(mProgressBar, progressParams);

        mHintView = new TextView(context);
        mHintView.setTextColor(Color.DKGRAY);
        mHintView.setText(HINT_NORMAL);
        mContent.addView(mHintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setState(int state) {
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(HINT_READY);
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText(HINT_LOADING);
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(HINT_NORMAL);
                break;
        }
    }

    /**
     * A negative value from a shrinking pull, e.g. -12, is stored as 0.
     */
    void setBottomMargin(int height) {
        if (height < 0) {
            height = 0;
        }
        // The cast holds because mContent was added with LinearLayout params. The bottom margin
        // adds empty space below the content, so the footer grows as it is pulled up.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.bottomMargin = height;
        mContent.setLayoutParams(lp);
    }

    int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    /** Collapses the footer to no height (loading more disabled). */
    void hide() {
        // Height and margin both go to 0 as well as GONE, so the footer row takes no space in the
        // list.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = 0;
        lp.bottomMargin = 0;
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.GONE);
    }

    void show() {
        // Only the height is restored; the margin is left as it was.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContent.setLayoutParams(lp);
        mContent.setVisibility(View.VISIBLE);
    }
}
