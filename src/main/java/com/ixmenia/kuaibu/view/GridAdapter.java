/*
 * Shows each ProductSku as its name and a network thumbnail inside the item layout chosen by the
 * caller. getView inflates that layout only when no recycled view is given. It then binds the row
 * through setTplView, which looks up the text and image views by id and fills them from the list
 * entry at that position.
 */
package com.ixmenia.kuaibu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.bean.ProductSku;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    int[] imgView;
    Context context;
    List<ProductSku> productSkus;
    int layout;

    /**
     * Sets only the context; the list and layout stay unset, and a layout of 0 makes getView
     * return convertView unchanged.
     */
    public GridAdapter(Context context) {
        this.context = context;
    }

    public GridAdapter(Context context, List<ProductSku> productSkus, int layout) {
        this.context = context;
        this.productSkus = productSkus;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return productSkus.size();
    }

    @Override
    public Object getItem(int position) {
        return productSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public void setChoose(int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With layout 0, nothing is inflated or bound, and the view passed in, possibly null, is
        // returned.
        if (this.layout != 0) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(this.layout, null);
            }
            // Binding runs on every call, so a recycled view always shows the data for the current
            // position.
            setTplView(convertView, position);
        }
        return convertView;
    }

    private void setTplView(View view, int position) {

        TextView txt = (TextView) view.findViewById(R.id.dd_grid_txt);
        txt.setText(productSkus.get(position).skuname);
        final NetworkImageView img = (NetworkImageView) view.findViewById(R.id.dd_grid_img);

        // Loads the thumb URL into the image view, passing the error drawable for both of the
        // helper's drawable arguments.
        NetImageHelper.setImageUrl(img, productSkus.get(position).thumb, R.drawable.error, R.drawable.error);
    }

}
