package com.ixmenia.kuaibu.ui.autoscroll;

import android.support.v4.view.ViewPager;

/**
 * 向页面ViewPager提供指示的基本接口。
 * 这个接口设计用于兼容ViewPager接口的事件功能和额外的功能的ViewPager接口。
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{
    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     * @param initialPosition
     *            Set the initial position. 设置初始位置
     */
    public void setViewPager(ViewPager view, int initialPosition);
    
    public void setCircleViewPager(ViewPager vp, int style);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * </p>
     * 
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 注册自己的ViewPager侦听器。
     * 
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知指标更改包含数据的适配器。
     */
    public void notifyDataSetChanged();

}
