package com.ixmenia.kuaibu.views.wheelView2.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views to a wheel. getItem may receive a null cachedView, and registered observers must
 * hear of data changes so the wheel can redraw.
 */
public interface WheelViewAdapter {
	/**
	 * 返回当前可供显示数据量
     * @return Count of items available
     */
    int getItemsCount();
	
	/**
     * 获取给定位置的视图
     *
     * @param index 正在获取视图项的正确位置
     * @param cachedView 用于复用的缓存视图(可以为 null)
     * @param parent 父视图
     * @return 在给定位置所获取的对应视图
     */
    View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
     * 获取为空的视图，若给定位置没有可用数据
     *
     * @param cachedView 可复用的视图
     * @param parent 父视图
     * @return 空的滰轮视图
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
     * 注册 observer 用于接受视图数据集的变化
     * @param observer 要注册的 observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册 observer 用于接受视图数据集的变化
     * @param observer 要注销的 observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
