package com.ixmenia.kuaibu.views.widgets.autoscroll;

import android.support.v4.view.ViewPager;

/**
 * Because it extends OnPageChangeListener, the indicator can be registered with the pager
 * directly. Events meant for other code are forwarded to the listener set through
 * setOnPageChangeListener, not set on the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public abstract void setCircleViewPager(ViewPager view, int initialPosition);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     */
    public abstract void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    public abstract void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * <p/>
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen (e.g., default start page).
     * </p>
     *
     * @param item
     */
    public abstract void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public abstract void notifyDataSetChanged();
}
