/*
 * Draws a vertical picker without child views. The adapter's item views are built on demand,
 * cached by index and drawn by translating the canvas, with the current item in a middle band one
 * row high. Touch moves call doScroll, which keeps a pixel offset and changes the current item for
 * each full row moved. A fling drives a Scroller through the repeating scrollStep task. justify
 * then animates the leftover offset so that a row comes to rest in the band. setCurrentItem is the
 * only place that changes currentItem and tells the listeners.
 */
package com.ixmenia.kuaibu.views.wheelView2;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixmenia.kuaibu.views.wheelView2.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems rows of the adapter with the current item in the middle band.
 * Dragging or flinging vertically moves the current item; each change is reported to the
 * OnWheelChangedListeners.
 */
public class WheelView extends View {
    /**
     * With 5, two rows show above the current one and two below it.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;
    /** Delay between two steps of a fling or justify scroll (about one frame). */
    private static final int SCROLL_STEP_DELAY = 16;
    private static final int LINE_COLOR = 0xFFCCCCCC;
    private static final int SHADOW_COLOR = 0xCCFFFFFF;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * 0 means not measured yet; getItemHeight fills it and resetItems clears it.
     */
    private int itemHeight = 0;
    /** Pixels the items are moved down from their rest position by a drag not yet completed. */
    private int scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** Item views by index, built once per adapter. */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * One view drawn for every index outside the adapter, built lazily by getEmptyItem.
     */
    private View emptyItemView;
    /** Only a parent for the adapter's getItem calls; never shown. */
    private final LinearLayout itemsParent;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private float lastTouchedY;
    private boolean justifying;

    private final Paint linePaint = new Paint();
    private final Paint shadowPaint = new Paint();

    /**
     * Any adapter change drops the cached views and height, so the next measure and draw rebuild
     * them from the new data.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    /**
     * Runs one step of a fling or settle. The Scroller's position is turned into a pixel
     * difference for doScroll: positions 30 then 55 give a step of 25.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // Posts itself again until the Scroller ends. A finished fling then settles through
            // justify, and a finished settle clears whatever offset remains.
            if (more && !scroller.isFinished()) {
                postDelayed(this, SCROLL_STEP_DELAY);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                scrollingOffset = 0;
                invalidate();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at y 0, so lastScrollY starts there too. Clearing justifying
                // makes the end of the run call justify.
                lastScrollY = 0;
                justifying = false;
                // The largest int, so the fling is not cut off by bounds; doScroll alone keeps the
                // wheel within the items.
                int limit = 0x7FFFFFFF;
                // A downward fling has positive velocity, so it grows the offset and moves toward
                // lower indices.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -limit, limit);
                // Removing any pending step first keeps a single step loop running.
                removeCallbacks(scrollStep);
                postDelayed(scrollStep, SCROLL_STEP_DELAY);
                return true;
            }
        });
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        resetItems();
    }

    public void setVisibleItems(int count) {
        // A count of 0 or less turns off the fallback division in getItemHeight.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the listeners. An index outside the adapter, or a
     * wheel without items, is ignored.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            // A direct change drops the drag offset; doScroll saves the offset and restores it
            // around this call.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private void resetItems() {
        // Only the cache and the height are cleared; currentItem keeps its value even if the new
        // adapter has fewer items.
        itemViews.clear();
        emptyItemView = null;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    private View getItemView(int index) {
        View view;
        // Needs a non-null adapter. Indices outside it, which the drawing window reaches near both
        // ends, get the shared empty item, which may be null.
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            if (emptyItemView == null) {
                emptyItemView = viewAdapter.getEmptyItem(null, itemsParent);
            }
            view = emptyItemView;
        } else {
            view = itemViews.get(index);
            if (view == null) {
                view = viewAdapter.getItem(index, null, itemsParent);
                itemViews.put(index, view);
            }
        }
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Measures one item with no size limits and caches its height. With no items or no
            // view, the method falls back to view height / visibleItems, e.g. 500 / 5 = 100, and
            // that fallback is not cached.
            View view = getItemView(currentItem < viewAdapter.getItemsCount() ? currentItem : 0);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
        }
        if (itemHeight == 0 && visibleItems > 0) {
            return getHeight() / visibleItems;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest view in the same window that onDraw uses, currentItem ±
        // (visibleItems / 2 + 1), which is 7 indices for 5 rows, plus padding.
        int width = getPaddingLeft() + getPaddingRight();
        if (viewAdapter != null) {
            int maxWidth = 0;
            int range = visibleItems / 2 + 1;
            for (int i = currentItem - range; i <= currentItem + range; i++) {
                View view = getItemView(i);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
                }
            }
            width += maxWidth;
        }
        // Height fits visibleItems rows, e.g. 40 px × 5 = 200 plus padding; resolveSize then
        // applies the parent's limits.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle band: (200 - 40) / 2 = 80.
        int centerTop = (getHeight() - h) / 2;
        // One row more than half the visible count on each side, so rows shifted in by
        // scrollingOffset are drawn too.
        int range = visibleItems / 2 + 1;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        for (int i = currentItem - range; i <= currentItem + range; i++) {
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // A view is laid out to the row size only when its size differs, so cached views are
            // not measured again on every frame.
            if (view.getMeasuredWidth() != contentWidth || view.getMeasuredHeight() != h
                    || view.getWidth() != contentWidth || view.getHeight() != h) {
                view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, contentWidth, h);
            }
            // Rows stack by their index distance from the band. With currentItem 3 and h 40, row 1
            // sits at 80 - 80 = 0, and every row is moved by the drag offset.
            int top = centerTop + (i - currentItem) * h + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();

        // fade the rows away from the middle and mark the middle band
        int fade = centerTop;
        if (fade > 0) {
            shadowPaint.setShader(new LinearGradient(0, 0, 0, fade, SHADOW_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), fade, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight() - fade, 0, getHeight(), 0x00FFFFFF, SHADOW_COLOR,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - fade, getWidth(), getHeight(), shadowPaint);
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when the wheel cannot move, so the events are still consumed here.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // A touch stops any fling or settle in progress, so the finger takes over at once.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                justifying = false;
                if (getParent() != null) {
                    // Keeps parents such as a vertical scroll container from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchedY moves only after a whole pixel is applied, so small moves add up
                // instead of being lost to the int cast.
                int delta = (int) (event.getY() - lastTouchedY);
                if (delta != 0) {
                    doScroll(delta);
                    lastTouchedY = event.getY();
                }
                break;
        }
        // Every event also goes to the detector. A release it handles as a fling is settled later
        // by scrollStep, and any other release or cancel settles at once.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; every full item height moved changes the current item.
     */
    private void doScroll(int delta) {
        // Example with h 40 and currentItem 5: offset 0 plus delta 95 gives 2 rows, so currentItem
        // becomes 3 and 95 - 80 = 15 px remain.
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        scrollingOffset += delta;
        int count = viewAdapter.getItemsCount();
        // Integer division truncates toward zero, so an offset of -95 gives -2 in the same way for
        // upward drags.
        int itemsToScroll = scrollingOffset / h;
        int pos = currentItem - itemsToScroll;
        // At the ends the step is cut. With currentItem 1 and offset 95, the target -1 becomes 0,
        // one row is taken and 55 px remain, which the check below limits to 40.
        if (pos < 0) {
            itemsToScroll = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsToScroll = currentItem - count + 1;
            pos = count - 1;
        }
        // setCurrentItem sets scrollingOffset to 0, so the value is saved here and reduced
        // afterward.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        scrollingOffset = offset - itemsToScroll * h;
        // past either end the wheel gives at most one row
        if (currentItem == 0 && scrollingOffset > h) {
            scrollingOffset = h;
        } else if (currentItem == count - 1 && scrollingOffset < -h) {
            scrollingOffset = -h;
        }
        invalidate();
    }

    /**
     * Scrolls the rest of a drag to the nearest item, so that it rests in the middle band.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        int h = getItemHeight();
        int count = viewAdapter.getItemsCount();
        int distance;
        // Past half a row toward an existing neighbor, the wheel scrolls on to that row. With h 40
        // and offset 25, it moves 15 more, so doScroll steps back one item and the offset ends at
        // 0. Otherwise it scrolls back to 0.
        if (scrollingOffset > h / 2 && currentItem > 0) {
            distance = h - scrollingOffset;
        } else if (scrollingOffset < -h / 2 && currentItem < count - 1) {
            distance = -h - scrollingOffset;
        } else {
            distance = -scrollingOffset;
        }
        lastScrollY = 0;
        // Marks the run as a settle, so at its end scrollStep clears the offset instead of calling
        // justify again.
        justifying = true;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, SCROLL_STEP_DELAY);
    }
}
