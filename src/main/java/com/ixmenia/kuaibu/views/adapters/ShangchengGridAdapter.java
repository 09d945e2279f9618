/*
 * Feeds a grid from the rslist inside a SupplyItemDo and picks one of two cell layouts by the type
 * given at construction. Type 0 shows a supply cell with thumb, edit date, hit count and title,
 * and a tap opens the supply detail screen with an int itemid. Any other type shows a product cell
 * with thumb, title and price, and a tap opens the product detail screen with the id as a string.
 * Every call reads the same SupplyItemDo, so setSupplyItemGson swaps the data source without
 * refreshing the grid.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.activities.supply.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.models.supply.SupplyItem;
import com.ixmenia.kuaibu.models.supply.SupplyItemDo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.views.widgets.RoundNetworkImageView;

public class ShangchengGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds data.rslist; count, items and binding all read through it, so it and its nested fields
     * must be non-null before the grid queries the adapter.
     */
    private SupplyItemDo supplyItemGson;

    /**
     * Fixed for the adapter's life: 0 selects the supply layout and detail screen, any other value
     * the product ones.
     */
    private int mtype;

    public ShangchengGridAdapter(Context context, SupplyItemDo supplyItemGson, int type) {
        this.context = context;
        this.supplyItemGson = supplyItemGson;
        this.mtype = type;
    }

    @Override
    public int getCount() {
        // The count is read live from rslist, so the grid follows changes to that list whenever it
        // refreshes.
        return supplyItemGson.data.rslist.size();
    }

    @Override
    public Object getItem(int position) {
        return supplyItemGson.data.rslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch casts a recycled view's tag to its own holder class; this holds because
        // mtype never changes, so every recycled view came from the same branch.
        if (mtype == 0) {
            GYViewHolder holder;
            if (convertView == null) {
                holder = new GYViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shangcheng_gongying, parent, false);
                holder.imageView = (RoundNetworkImageView) convertView.findViewById(R.id.pic);
                holder.textView = (TextView) convertView.findViewById(R.id.time);
                holder.textView2 = (TextView) convertView.findViewById(R.id.eye_count);
                holder.textView3 = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (GYViewHolder) convertView.getTag();
            }
            // Only a non-empty thumb is handed to NetImageHelper. Otherwise the image view's URL is
            // cleared, which cancels the recycled view's load and shows the error drawable.
            if (!TextUtils.isEmpty(supplyItemGson.data.rslist.get(position).thumb))
                NetImageHelper.setImageUrl(holder.imageView,
                        supplyItemGson.data.rslist.get(position).thumb,
                        R.drawable.error,
                        R.drawable.error);
            else
                NetImageHelper.setImageUrl(holder.imageView, null, R.drawable.error, R.drawable.error);
            holder.textView.setText(supplyItemGson.data.rslist.get(position).editdate);
            // hits is turned into text by concatenation, since passing an int to setText directly
            // would be read as a string resource id.
            holder.textView2.setText("" + supplyItemGson.data.rslist.get(position).hits);
            holder.textView3.setText(supplyItemGson.data.rslist.get(position).title);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shangcheng_content, parent, false);
                holder.imageView = (RoundNetworkImageView) convertView.findViewById(R.id.iv_shangcheng_item);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_shangcheng_title);
                holder.textView2 = (TextView) convertView.findViewById(R.id.tv_shangcheng_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!TextUtils.isEmpty(supplyItemGson.data.rslist.get(position).thumb))
                NetImageHelper.setImageUrl(holder.imageView,
                        supplyItemGson.data.rslist.get(position).thumb,
                        R.drawable.error,
                        R.drawable.error);
            else
                NetImageHelper.setImageUrl(holder.imageView, null, R.drawable.error, R.drawable.error);
            holder.textView.setText(supplyItemGson.data.rslist.get(position).title);
            // The price gets a currency sign prefix, e.g. a price of 30 shows as ¥30.
            holder.textView2.setText("¥"+supplyItemGson.data.rslist.get(position).price);
        }
        // The item is captured at bind time, so the click opens the item that was shown even after
        // the view is recycled and bound again.
        final SupplyItem supplyItem = supplyItemGson.data.rslist.get(position);
        // The listener covers the whole cell and is replaced on each bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                int id = supplyItem.itemid;
                // The two detail screens expect different extras: an int itemid or a string
                // product_id.
                if(mtype == 0){
                    Intent it = new Intent(v.getContext(),GongYingXiangQingActivity.class);
                    mBundle.putInt("itemid",id);
                    it.putExtras(mBundle);
                    v.getContext().startActivity(it);
                }else{
                    Intent it = new Intent(v.getContext(),ProductDetailActivity.class);
                    mBundle.putString("product_id",String.valueOf(id));
                    it.putExtras(mBundle);
                    v.getContext().startActivity(it);
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces only the data source; the caller must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setSupplyItemGson(SupplyItemDo supplyItemGson) {
        this.supplyItemGson = supplyItemGson;
    }

    /**
     * Holder for the product layout, used when the type is not 0.
     */
    public static class ViewHolder {
        private RoundNetworkImageView imageView;
        private TextView textView;
        private TextView textView2;
    }

    /**
     * Holder for the supply layout, used for type 0, with an extra text view for the title.
     */
    public static class GYViewHolder {
        private RoundNetworkImageView imageView;
        private TextView textView;
        private TextView textView2;
        private TextView textView3;
    }


}
