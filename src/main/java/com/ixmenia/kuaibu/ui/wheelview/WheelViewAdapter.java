package com.ixmenia.kuaibu.ui.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface.
 * Wheel adapter provides some helpful methods for getting messages and items layouts.
 * <li> empty item - blank item in wheel at top or bottom
 * <li> item count - count of real items in wheel
 * <li> item - item of real item
 */
public interface WheelViewAdapter {
    /**
     * Gets the count of real items.
     *
     * @return The sum of real items.
     */
    public int getItemsCount();

    /**
     * Gets a view for specified item. If view do not exist and cannot be reused,
     * the implementations must create new view.
     *
     * @param index       The item index within adapter.
     * @param reuseView   The reusable view, or {@code null} if such is not available.
     * @param parentGroup The parent view-group to which result be attached.
     * @return The view of wheel item.
     */
    public View getItem(int index, View reuseView, ViewGroup parentGroup);

    /**
     * Gets a view for empty item. If view do not exist and cannot be reused,
     * the implementations must create new view.
     *
     * @param reuseView   The reusable view, or {@code null} if such is not available.
     * @param parentGroup The parent view-group to which result be attached.
     * @return The view of wheel item.
     */
    public View getEmptyItem(View reuseView, ViewGroup parentGroup);

    /**
     * Registers an observer object that receives notification when underling data source changes.
     *
     * @param observer The observer instance describing how change notification should be delivered.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer object that receives notification when underling data source changes.
     *
     * @param observer The observer instance object registered in a call to
     *                 {@link #registerDataSetObserver(DataSetObserver)}.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
