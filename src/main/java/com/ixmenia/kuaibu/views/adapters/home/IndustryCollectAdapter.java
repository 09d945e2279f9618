/*
 * Fills the home screen's industry area grid, one cell per IndustryAreas entry showing its name
 * and thumbnail. setData replaces the whole list and refreshes the grid. getView reuses recycled
 * cells through a ViewHolder and reloads the image into the cached icon on every bind.
 */
package com.ixmenia.kuaibu.views.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.index.IndustryAreas;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页产业带格子适配器，点击由 HomeFragment 打开该产业带的商家
 */
public class IndustryCollectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the grid shows no cells before setData. setData keeps the caller's list by
     * reference, and a null list would make getCount throw.
     */
    private List<IndustryAreas> areas = new ArrayList<>();

    public IndustryCollectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<IndustryAreas> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Cells inflate with the adapter's context and look up their two views only once;
            // recycled cells take the holder from their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_industry, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_industry);
            holder.title = (TextView) convertView.findViewById(R.id.tv_home_industry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndustryAreas area = areas.get(position);
        holder.title.setText(area.name);
        // The image is requested on every bind, so a recycled cell's icon is reloaded with this
        // area's thumb using the default options.
        ImageLoader.getInstance().displayImage(area.thumb, holder.icon, ImageLoaderOptions.defaultImageOption());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
