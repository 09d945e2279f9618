/*
 * Fills the home screen's menu grid, one cell per MenuList entry showing its title and thumbnail.
 * setData replaces the whole list and refreshes the grid. getView reuses recycled cells through a
 * ViewHolder and reloads the image into the cached icon on every bind.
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
import com.ixmenia.kuaibu.models.index.MenuList;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单格子适配器，点击按位置由 HomeFragment 处理
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the grid shows no cells before setData. setData keeps the caller's list by
     * reference, and a null list would make getCount throw.
     */
    private List<MenuList> menus = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MenuList> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_menu);
            holder.title = (TextView) convertView.findViewById(R.id.tv_home_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuList menu = menus.get(position);
        holder.title.setText(menu.title);
        // The image is requested on every bind, so a recycled cell's icon is reloaded with this
        // menu's thumb using the default options.
        ImageLoader.getInstance().displayImage(menu.thumb, holder.icon, ImageLoaderOptions.defaultImageOption());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
