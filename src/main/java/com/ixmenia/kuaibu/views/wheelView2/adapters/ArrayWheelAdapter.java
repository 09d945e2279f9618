/*
 * Supplies wheel rows from a fixed array: getItemsCount reports the array length, and getItem and
 * getEmptyItem both go through getTextView, which reuses a cached TextView when one is passed and
 * otherwise builds a styled one. Observers are only added to and removed from a list.
 */
package com.ixmenia.kuaibu.views.wheelView2.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is shown as centred text (toString of the element).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private static final int TEXT_COLOR = 0xFF585858;
    /**
     * setTextSize with one argument reads this value as scaled pixels.
     */
    private static final int TEXT_SIZE_SP = 18;
    /**
     * Converted to pixels by the screen density in getTextView.
     */
    private static final int PADDING_DP = 8;

    private final Context context;
    /**
     * Held by reference, so changes made to the caller's array show up on the next getItem call.
     */
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An out-of-range index gives null instead of throwing; for example, index 5 on a
        // five-item array.
        if (index < 0 || index >= items.length) {
            return null;
        }
        TextView view = getTextView(cachedView);
        T item = items[index];
        // A null element shows as an empty row rather than the text "null".
        view.setText(item == null ? "" : item.toString());
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * Reuses cachedView only when it is a TextView, keeping that view's existing styling; null or
     * any other view is replaced by a newly styled TextView.
     */
    private TextView getTextView(View cachedView) {
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView view = new TextView(context);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TEXT_SIZE_SP);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        // Rounds dp to px: 8 dp at density 1.5 gives 12 + 0.5 = 12.5, truncated to 12; at density
        // 2 it gives 16.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
