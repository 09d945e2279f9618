package com.ixmenia.kuaibu.views.swipexlistview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that swipes open to the left. The first child is the bottom view (the actions), the last
 * child the surface view on top of it; swiping the surface left reveals the bottom view. Released
 * past half of the bottom view's width it opens, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

    /** Set by SwipeItemMangerImpl.bind; told when the user opens or closes this row. */
    SwipeItemMangerImpl mManager;
    int mPosition = -1;

    private final int mTouchSlop;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mDownTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    public void open() {
        mOpen = true;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(-getDragDistance());
        }
    }

    public void close() {
        mOpen = false;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the bottom view's width is known only now
        if (mOpen) {
            open();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragging;
            default:
                mDragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || getDragDistance() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = mDownTranslation + ev.getX() - mDownX;
                surface.setTranslationX(Math.max(-getDragDistance(), Math.min(0, translation)));
                return true;
            default:
                mDragging = false;
                boolean wasOpen = mOpen;
                if (surface.getTranslationX() < -getDragDistance() / 2f) {
                    open();
                } else {
                    close();
                }
                if (mManager != null && wasOpen != mOpen) {
                    if (mOpen) {
                        mManager.onLayoutOpened(this);
                    } else {
                        mManager.onLayoutClosed(this);
                    }
                }
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        View surface = getSurfaceView();
        mDownTranslation = surface == null ? 0 : surface.getTranslationX();
    }
}
