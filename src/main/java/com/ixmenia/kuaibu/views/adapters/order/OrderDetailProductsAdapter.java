/*
 * Shows the product lines of one order as list rows. The constructor copies the given items into
 * the adapter's own list. getView inflates a row or reuses one, fills its image and four texts
 * from the OrderItems at that position, and returns it. The list is only filled in the
 * constructor, so the row count stays fixed.
 */
package com.ixmenia.kuaibu.views.adapters.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.order.OrderItems;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Product lines of one order on the order detail page, one row per line with the same row layout
 * the order lists use. Row taps are handled by the list's item click listener.
 */
public class OrderDetailProductsAdapter extends BaseAdapter {

    /**
     * Holds its own list of the item references, so later changes to the caller's list do not add
     * or remove rows.
     */
    private List<OrderItems> list = new ArrayList<>();

    private Context context;

    public OrderDetailProductsAdapter(Context context, List<OrderItems> items) {
        this.context = context;
        // A null item list shows no rows.
        if (items != null) {
            list.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions; they stay stable because the list is not changed after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled one. Its views are looked up once and
        // kept in the holder stored as its tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item_shop, null);
            holder = new ViewHolder();
            holder.goodImg = (NetworkImageView) convertView.findViewById(R.id.good_img);
            holder.goodName = (TextView) convertView.findViewById(R.id.good_name);
            holder.goodColor = (TextView) convertView.findViewById(R.id.good_color);
            holder.goodPrice = (TextView) convertView.findViewById(R.id.good_price);
            holder.goodAmount = (TextView) convertView.findViewById(R.id.good_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderItems item = list.get(position);
        // Both drawable arguments given to the helper are the error image.
        NetImageHelper.setImageUrl(holder.goodImg, item.thumb, R.drawable.error, R.drawable.error);
        holder.goodName.setText(item.name);
        // Spec, price and quantity each get a label prefix; with %s, a null reference field prints
        // as the text null.
        holder.goodColor.setText(String.format("规格：%s", item.sku_name));
        holder.goodPrice.setText(String.format("价格：%s", item.price));
        holder.goodAmount.setText(String.format("数量：%s", item.number));
        return convertView;
    }

    class ViewHolder {
        NetworkImageView goodImg;
        TextView goodName;
        TextView goodColor;
        TextView goodPrice;
        TextView goodAmount;
    }
}
