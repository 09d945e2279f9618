/*
 * Binding a pager makes this view its page-change listener, and every callback is forwarded to the
 * listener given through setOnPageChangeListener. currentPage is updated by onPageSelected and
 * setCurrentItem, and realCount, fixed when a pager is bound, sets both the measured width and the
 * number of dots onDraw paints. A pager must be bound before setCurrentItem is called, since that
 * call goes straight to viewPager.
 */
package com.ixmenia.kuaibu.views.widgets.autoscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled. Bound with
 * setCircleViewPager(pager, realCount) it shows realCount dots and marks position % realCount.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Opaque white for the selected dot.
     */
    private static final int FILL_COLOR = 0xFFFFFFFF;
    /**
     * The same white with partial alpha, for the other dots.
     */
    private static final int PAGE_COLOR = 0x88FFFFFF;

    /**
     * Dot radius of 3 dp and gap of 6 dp, both converted to pixels in the constructor.
     */
    private final float radius;
    private final float gap;
    private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    /**
     * Receives each pager callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Number of dots; it stays 0 until a pager is bound, and onDraw draws nothing while it is 0.
     */
    private int realCount;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        pageFill.setStyle(Paint.Style.FILL);
        pageFill.setColor(PAGE_COLOR);
        currentFill.setStyle(Paint.Style.FILL);
        currentFill.setColor(FILL_COLOR);
    }

    @Override
    public void setCircleViewPager(ViewPager view, int realCount) {
        // realCount is taken from the caller rather than the adapter, so a looping adapter with
        // many more pages still shows one dot per real item.
        this.realCount = realCount;
        bind(view);
        currentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // With no adapter the count is 0 and no dots are drawn.
        realCount = view.getAdapter() == null ? 0 : view.getAdapter().getCount();
        bind(view);
        currentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    private void bind(ViewPager view) {
        viewPager = view;
        // Replaces any listener the pager already had, so other code should listen through this
        // view's setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is dots plus gaps plus padding, with 1 px for rounding: 5 dots at density 2 give
        // 5*12 + 4*12 + 1 = 109 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + realCount * 2 * radius
                + Math.max(0, realCount - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an exact or smaller limit from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (realCount == 0) {
            return;
        }
        float rowWidth = realCount * 2 * radius + (realCount - 1) * gap;
        // Centres the row horizontally within the padded area.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Maps a looping pager's position onto a dot: position 7 with realCount 3 marks dot 1.
        int selected = currentPage % realCount;
        for (int i = 0; i < realCount; i++) {
            // Each centre sits one diameter plus one gap after the previous; with radius 6 and gap
            // 12, centres are at left+6, left+24 and left+42.
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, i == selected ? currentFill : pageFill);
        }
    }
}
