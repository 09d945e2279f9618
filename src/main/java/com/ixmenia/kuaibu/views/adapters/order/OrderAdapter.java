/*
 * Base for order list adapters: subclasses supply addAll and removeAll, and can call the optional
 * refresh listener held here to make the owning screen reload.
 */
package com.ixmenia.kuaibu.views.adapters.order;

import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.models.order.Orderlist;

import java.util.List;

public abstract class OrderAdapter extends BaseAdapter {

    OrderManger.RefreshListener mRefreshListener;

    public void setRefreshListener(OrderManger.RefreshListener listener) {
        mRefreshListener = listener;
    }

    public abstract void addAll(List<Orderlist> list);

    public abstract void removeAll();
}
