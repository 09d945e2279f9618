// Stand-in for 47deg's SwipeListView (library not served): a ListView whose rows can be swiped left (or long-pressed)
// to move their front view (id "front") aside and reveal what lies under it, keeping offsetLeft pixels of the front
// visible. Item clicks reach the SwipeListViewListener. Positions in this API are adapter positions (header views not
// counted).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Drives the swipe only from its own touch events and setters. Unlike the library, this stub reads
 * none of the swipe attributes from XML, finds each row's front view by the id named "front"
 * instead of a configured id, and makes none of the library's other listener calls such as
 * onOpened and onClosed.
 */
public class SwipeListView extends ListView {

    /** The swipe modes (setSwipeMode) that let rows swipe to the left: both directions, left only. */
    private static final int SWIPE_MODE_BOTH = 1;
    private static final int SWIPE_MODE_LEFT = 3;

    private final Set<Integer> openedPositions = new HashSet<>();
    private final int touchSlop;
    private int swipeMode = SWIPE_MODE_BOTH;
    private float offsetLeft;
    private long animationTime;
    private boolean openOnLongPress = true;
    private SwipeListViewListener swipeListViewListener;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** Only the left action the app sets, 0 (reveal the back view), is modelled. */
    public void setSwipeActionLeft(int swipeActionLeft) {
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /** Moves the front view of the row back over it. */
    private void closeAnimate(int position) {
        openedPositions.remove(position);
        View front = frontAt(position);
        if (front != null) {
            moveFront(front, 0);
        }
    }

    /** Closes every opened row. */
    public void closeOpenedItems() {
        for (Integer position : openedPositions.toArray(new Integer[0])) {
            closeAnimate(position);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        int adapterPosition = position - getHeaderViewsCount();
        if (swipeListViewListener != null && adapterPosition >= 0 && adapterPosition < dataCount()) {
            swipeListViewListener.onClickFrontView(adapterPosition);
        }
        return handled;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getPositionForView(originalView) - getHeaderViewsCount();
        if (openOnLongPress && position >= 0 && position < dataCount() && frontAt(position) != null) {
            open(position);
            return true;
        }
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // rows are recycled: each shown front takes the place its position's state gives it
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            View front = front(getChildAt(i));
            if (front != null && !swiping) {
                front.setTranslationX(openedPositions.contains(position) ? openedX(front) : 0);
            }
        }
    }

    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
                downFront = downPosition >= 0 && downPosition < dataCount() ? frontAt(downPosition) : null;
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downFront == null) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!swiping) {
                    boolean leftAllowed = swipeMode == SWIPE_MODE_LEFT || swipeMode == SWIPE_MODE_BOTH;
                    boolean opened = openedPositions.contains(downPosition);
                    // Rows only ever move left here: a rightward drag is taken just to close an
                    // opened row, and SWIPE_MODE_RIGHT allows no swipe at all. The library also
                    // opens rows to the right in SWIPE_MODE_BOTH and SWIPE_MODE_RIGHT.
                    if (!leftAllowed || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)
                            || (dx > 0 && !opened)) {
                        return false;
                    }
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    requestDisallowInterceptTouchEvent(true);
                }
                float start = openedPositions.contains(downPosition) ? openedX(downFront) : 0;
                downFront.setTranslationX(Math.max(openedX(downFront), Math.min(0, start + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                boolean farEnough = downFront.getTranslationX() < openedX(downFront) / 2;
                if (farEnough) {
                    open(downPosition);
                } else {
                    closeAnimate(downPosition);
                }
                return true;
            default:
                return false;
        }
    }

    private void open(int position) {
        openedPositions.add(position);
        View front = frontAt(position);
        if (front != null) {
            moveFront(front, openedX(front));
        }
    }

    private float openedX(View front) {
        return -(front.getWidth() - offsetLeft);
    }

    private void moveFront(View front, float x) {
        if (animationTime > 0) {
            front.animate().translationX(x).setDuration(animationTime);
        } else {
            front.setTranslationX(x);
        }
    }

    private int dataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private View frontAt(int position) {
        return front(getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition()));
    }

    private View front(View row) {
        if (row == null) {
            return null;
        }
        int frontId = getResources().getIdentifier("front", "id", getContext().getPackageName());
        return frontId != 0 ? row.findViewById(frontId) : null;
    }
}
