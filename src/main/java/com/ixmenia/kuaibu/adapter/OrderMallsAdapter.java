/*
 * Shows a list of OrderMallItem entries as order rows, each with a thumbnail, name, category,
 * price and an editable quantity. The count, item and view methods all index the list by position,
 * and the position also serves as the id. getView reuses recycled rows through a holder kept in
 * the view's tag and fills the row's fields from the item. It also wires plus and minus controls
 * that update the quantity field and the "x" count label together, without writing back to the
 * item.
 */
package com.ixmenia.kuaibu.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.OrderMallItem;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;

import java.util.List;

public class OrderMallsAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference as passed in; its size and order define the rows.
     */
    private List<OrderMallItem> mallItems;

    public OrderMallsAdapter(Context context, List<OrderMallItem> mallItems) {
        this.context = context;
        this.mallItems = mallItems;
    }

    @Override
    public int getCount() {
        return mallItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mallItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the position is the id, an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderMallItem mallItem = mallItems.get(position);
        final ChildViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child lookups are cached in a holder stored as the tag; otherwise the holder cached
        // earlier is reused.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_order_product, null);
            holder.orderImage = (NetworkImageView) convertView.findViewById(R.id.order_image);
            holder.orderTitle = (TextView) convertView.findViewById(R.id.order_title);
            holder.orderCategory = (TextView) convertView.findViewById(R.id.order_category);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.orderCount = (EditText) convertView.findViewById(R.id.number_edit);
            holder.orderCountAdd = (TextView) convertView.findViewById(R.id.number_add);
            holder.orderCountDel = (TextView) convertView.findViewById(R.id.number_del);
            holder.orderMessage = (EditText) convertView.findViewById(R.id.order_message);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        NetImageHelper.setImageUrl(holder.orderImage, mallItem.thumb, R.drawable.error, R.drawable.error);
        holder.orderTitle.setText(mallItem.skuname);
        holder.orderCategory.setText(mallItem.title);
        // The price gets a yuan sign prefix and the count label an "x" prefix, so a number of 3
        // shows as "x3".
        holder.orderPrice.setText("￥" + mallItem.price);
        holder.orderNumber.setText("x" + mallItem.number);
        holder.orderCount.setText(mallItem.number);
        // The numeric input type keeps typed text to digits, which the listeners' integer parse
        // below depends on.
        holder.orderCount.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Listeners are set again on every bind, so a recycled row replaces the previous item's
        // handlers. They read the current count from the EditText, so its text must be empty
        // (read as 0) or parse as an integer.
        holder.orderCountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so a click gives 1; for the text "2" it gives 3,
                // shown as "3" and "x3".
                int num = holder.orderCount.length() == 0 ? 0 : Integer.valueOf(holder.orderCount.getText().toString());
                num++;
                holder.orderCount.setText(num + "");
                holder.orderNumber.setText("x" + num);
            }
        });
        holder.orderCountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = holder.orderCount.length() == 0 ? 0 : Integer.valueOf(holder.orderCount.getText().toString());
                num--;
                // This check keeps the quantity at 1 or more: from "1", the decrement to 0 is
                // dropped and both views keep showing 1.
                if (num > 0) {
                    holder.orderCount.setText(num + "");
                    holder.orderNumber.setText("x" + num);
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the child views found once per inflated row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    private class ChildViewHolder {
        NetworkImageView orderImage;
        TextView orderTitle;
        TextView orderCategory;
        TextView orderPrice;
        TextView orderNumber;
        EditText orderCount;
        TextView orderCountAdd;
        TextView orderCountDel;
        EditText orderMessage;
    }
}
