/*
 * Lays shops out three per row, each cell showing a shop's avatar and company name and opening
 * that shop's store screen on tap. Shops are kept in one flat list, and row n covers indices 3n to
 * 3n+2. getView writes each cell's list index into the cell layout's view id, then reads the shop
 * back by that id. Cells past the end of the list in the last row are made invisible.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.models.DianPuItemDo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopsListAdapter extends BaseAdapter {

    private List<DianPuItemDo> list = new ArrayList<DianPuItemDo>();
    private Context context;

    class ViewHolder {
        /**
         * Holds the three cells of a row from left to right; getView indexes them 0 to 2.
         */
        List<TableItem> tableItems = new ArrayList<TableItem>(3);
    }

    class TableItem {
        LinearLayout layout;
        NetworkImageView image;
        TextView title;
    }

    public ShopsListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Null or empty input is ignored; otherwise the shops are appended one by one and the list is
     * redrawn.
     */
    public void addAll(List<DianPuItemDo> dianPuItemDos) {

        if (null != dianPuItemDos && dianPuItemDos.size() != 0) {
            for (DianPuItemDo dianPuItemDo : dianPuItemDos) {
                list.add(dianPuItemDo);
            }
            this.notifyDataSetChanged();
        }

    }

    public void removeAll() {
        list = new ArrayList<DianPuItemDo>();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are (list.size() + 2) / 3, e.g. 7 shops give 3 rows and 6 shops give 2 rows.
        return list == null ? 0 : (list.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_shops_list, null);

            TableItem tableItem = new TableItem();
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item1);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image1);
            tableItem.title = (TextView) convertView.findViewById(R.id.title1);
            // The view id stores the list index of the shop in this cell, e.g. row 2 gets ids 6, 7
            // and 8.
            tableItem.layout.setId(position * 3);
            holder.tableItems.add(tableItem);

            tableItem = new TableItem();
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item2);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image2);
            tableItem.title = (TextView) convertView.findViewById(R.id.title2);
            tableItem.layout.setId(position * 3 + 1);
            holder.tableItems.add(tableItem);

            tableItem = new TableItem();
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item3);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image3);
            tableItem.title = (TextView) convertView.findViewById(R.id.title3);
            tableItem.layout.setId(position * 3 + 2);
            holder.tableItems.add(tableItem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // Cell view ids hold the list index of the shop shown in each cell
            for (int i = 0; i < 3; i++) {
                TableItem tableItem = holder.tableItems.get(i);
                tableItem.layout.setId(position * 3 + i);
            }
        }

        // Number of filled cells: 3, except in a short last row, where it is the remainder; e.g.
        // with 7 shops, row 2 gives (2 + 1) * 3 = 9 > 7, so count = 7 % 3 = 1 and cells 1 and 2
        // are hidden.
        int count = 3;
        if ((position + 1) * 3 > list.size())
            count = list.size() % 3;

        for (int i = 0; i < count; i++) {
            TableItem tableItem = holder.tableItems.get(i);
            // Visibility is reset because a recycled row may have had this cell hidden.
            tableItem.layout.setVisibility(View.VISIBLE);
            // The index comes back from the id set above, that is position * 3 + i.
            final DianPuItemDo item = list.get(tableItem.layout.getId());
            NetImageHelper.setImageUrl(tableItem.image, item.avatar, R.drawable.error, R.drawable.error);
            tableItem.title.setText(item.company);

            tableItem.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int userId = item.userid;
                    // The store screen receives the shop's userid as an int extra.
                    Intent intent = new Intent(v.getContext(), YhShangChengOne.class);
                    intent.putExtra("userid", userId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });
        }
        // The remaining cells become INVISIBLE rather than GONE, so they keep their space in the
        // row.
        for (int i = count; i < 3; i++) {
            TableItem tableItem = holder.tableItems.get(i);
            tableItem.layout.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

}
