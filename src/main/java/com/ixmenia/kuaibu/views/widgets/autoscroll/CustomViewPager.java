/*
 * scrollTask reposts itself after each run, so once started it keeps stepping until stopAutoScroll
 * or a touch removes it. dispatchTouchEvent passes every event to a GestureDetector for tap
 * detection, cancels the pending step on press, and, while autoScroll is on, restarts the full
 * interval on release or cancel.
 */
package com.ixmenia.kuaibu.views.widgets.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every few seconds while auto scroll is on (after the last
 * page it goes back to the first), pauses while touched, and reports single taps to a
 * SingleTapUpListener.
 */
public class CustomViewPager extends ViewPager {
    /**
     * Milliseconds between automatic page steps.
     */
    private static final long AUTO_SCROLL_INTERVAL = 4000;

    /**
     * Tells dispatchTouchEvent whether to reschedule scrollTask when a touch ends.
     */
    private boolean autoScroll;
    private SingleTapUpListener singleTapUpListener;
    private final GestureDetector gestureDetector;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With zero or one page the pager does not move, but the task keeps rescheduling
            // itself.
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps with modulo: on page 4 of 5 the next page is (4+1)%5 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, the tap is reported as not consumed.
                return singleTapUpListener != null && singleTapUpListener.onSingleTapUp(e);
            }
        });
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one pending task, so repeated starts do not make scrolling
        // faster.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setOnSingleTapUpListener(SingleTapUpListener listener) {
        this.singleTapUpListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and the event always continues to the pager, so tap
        // detection never blocks swiping.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pauses during a touch; nothing reposts the task until UP or CANCEL arrives.
                removeCallbacks(scrollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoScroll) {
                    removeCallbacks(scrollTask);
                    // Starts a full interval from the moment of release, rather than resuming the
                    // one that was cancelled.
                    postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Told of a tap on the pager (the current page).
     */
    public interface SingleTapUpListener {
        boolean onSingleTapUp(MotionEvent e);
    }
}
