/*
 * Shows product search results as rows with a picture, title, price, category and date. addAll
 * appends a page of results and refreshes the list, while removeAll swaps in an empty list for the
 * next load to fill. getView reuses recycled rows through a ViewHolder that caches the five views.
 * On each bind it sets a new click listener that captures that row's item.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.chanping.ChanPingItemDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 产品列表适配器
 * Built without a Context, so rows are inflated with the list's own context. A tap opens the
 * product's detail page.
 */
public class ChanPingAdaptor extends BaseAdapter {
    /**
     * Rows in display order. addAll appends, so successive pages build up until removeAll replaces
     * the list.
     */
    private List<ChanPingItemDo> list = new ArrayList<ChanPingItemDo>();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChanPingItemDo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null array adds nothing but still refreshes the list, so it makes a preceding removeAll
     * visible: after 10 rows, removeAll then addAll(null) shows 0 rows.
     */
    public void addAll(ChanPingItemDo[] items) {
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the next addAll does.
     */
    public void removeAll() {
        list = new ArrayList<ChanPingItemDo>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only when a row is inflated; recycled rows take the cached holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_chan_ping, parent, false);
            holder = new ViewHolder();
            holder.pic = (NetworkImageView) convertView.findViewById(R.id.search_product_pic);
            holder.title = (TextView) convertView.findViewById(R.id.search_product_title);
            holder.price = (TextView) convertView.findViewById(R.id.search_product_price);
            holder.catname = (TextView) convertView.findViewById(R.id.search_product_catname);
            holder.date = (TextView) convertView.findViewById(R.id.search_product_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the listener below captures this position's item. Each bind sets a new
        // listener, replacing the one a recycled row carried, so a tap never opens the item the
        // row showed before.
        final ChanPingItemDo item = list.get(position);
        NetImageHelper.setImageUrl(holder.pic, item.thumb, R.drawable.error, R.drawable.error);
        holder.title.setText(item.title);
        // The price is shown as given after a yuan sign, so price "12.5" appears as ¥12.5.
        holder.price.setText("¥" + item.price);
        holder.catname.setText("分类：" + item.catname);
        holder.date.setText(item.editdate);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ProductDetailActivity.class);
                intent.putExtra("product_id", item.itemid);
                v.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        NetworkImageView pic;
        TextView title;
        TextView price;
        TextView catname;
        TextView date;
    }
}
