/*
 * Shows collected shops three to a list row. addAll appends items to one flat list, getCount turns
 * its size into a row count, and getView binds a row's three cells. Each cell's view id is set to
 * its flat list index, and the shop is read back with getId. Tapping a filled cell opens
 * YhShangChengOne for that shop's userid.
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
import com.ixmenia.kuaibu.models.IndustryShopItem;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏商家Adapter
 */
public class IndustryCollectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Flat list of shops: the item at row r and cell c sits at index r * 3 + c.
     */
    private List<IndustryShopItem> itemList = new ArrayList<>();

    public IndustryCollectAdapter(Context context){
        this.context = context;
    }

    //直接添加整个列表
    public void addAll(List<IndustryShopItem> industryShopItems) {
        // Items are appended after any already held. Null or empty input instead replaces the list
        // with a new empty one and returns before notifyDataSetChanged.
        if(industryShopItems == null||industryShopItems.size() ==0){
            itemList = new ArrayList<>();
            return;
        }
        for (IndustryShopItem item : industryShopItems) {
            itemList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty list without notifying the adapter.
     */
    public void removeAll(){
        itemList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Each row shows three shops, e.g. 7 items give (7 + 2) / 3 = 3 rows.
        return itemList == null ? 0 : (itemList.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int cellCount = 3;
        if (convertView == null) {
            holder = new ViewHolder();
            //每一行包含三个格子，格子布局的id记录其在列表中的下标
            convertView = View.inflate(context, R.layout.item_shops_list, null);

            //第一格
            TableItem tableItem = new TableItem();
            // Each cell's view id is set to its absolute item index, so row 2 gets ids 6, 7 and 8.
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item1);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image1);
            tableItem.title = (TextView) convertView.findViewById(R.id.title1);
            tableItem.layout.setId(position * cellCount);
            holder.tableItems.add(tableItem);

            //第二格
            tableItem = new TableItem();
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item2);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image2);
            tableItem.title = (TextView) convertView.findViewById(R.id.title2);
            tableItem.layout.setId(position * cellCount + 1);
            holder.tableItems.add(tableItem);

            //第三格
            tableItem = new TableItem();
            tableItem.layout = (LinearLayout) convertView.findViewById(R.id.item3);
            tableItem.image = (NetworkImageView) convertView.findViewById(R.id.image3);
            tableItem.title = (TextView) convertView.findViewById(R.id.title3);
            tableItem.layout.setId(position * cellCount + 2);
            holder.tableItems.add(tableItem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            for (int i = 0; i < cellCount; i++) {
                TableItem tableItem = holder.tableItems.get(i);
                // A recycled row has its cell ids rewritten for the new position before any cell
                // is bound, because binding below reads the item index back from those ids.
                tableItem.layout.setId(position * cellCount + i);
            }
        }

        //最后一行实际显示的个数
        int nRealCount = cellCount;
        // Only a row that reaches past the end of the list is partial. Example: with 7 items, row
        // 2 gives nLast 9 > 7, so nRealCount = 7 % 3 = 1 and only the first cell is filled. When
        // the size is a multiple of 3, no valid row fails this check, so a remainder of 0 never
        // applies.
        int nLast = (position + 1) * cellCount;
        if(nLast > itemList.size()){
            nRealCount = itemList.size() % cellCount;
        }
        //显示有数据的格子
        for (int i = 0; i < nRealCount; i++) {
            TableItem tableItem = holder.tableItems.get(i);
            tableItem.layout.setVisibility(View.VISIBLE);
            // The item comes from the id set above. It is final so the click listener keeps the
            // shop from this binding, and each rebinding installs a new listener.
            final IndustryShopItem item = itemList.get(tableItem.layout.getId());

            NetImageHelper.setImageUrl(tableItem.image,item.getAvatar(),R.drawable.error,R.drawable.error);
            tableItem.title.setText(item.getCompany());




            //跳转到商家页面
            tableItem.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int userid = item.getUserid();
                    Intent intent = new Intent(view.getContext(), YhShangChengOne.class);
                    intent.putExtra("userid", userid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);

                }
            });
        }
        // INVISIBLE rather than GONE keeps empty cells taking up space, so the filled cells in a
        // partial last row stay in their columns.
        for (int i = nRealCount; i < cellCount; i++) {
            TableItem tableItem = holder.tableItems.get(i);
            tableItem.layout.setVisibility(View.INVISIBLE);
        }

        // The row itself gets a listener that does nothing; only the cell listeners start an
        // activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    /**
     * Holds the row's three cells in left-to-right order, matching the offset 0 to 2 added to the
     * row's base index.
     */
    class ViewHolder {
        List<TableItem> tableItems = new ArrayList<>(3);
    }

    class TableItem {
        public LinearLayout layout;
        public NetworkImageView image;
        public TextView title;
    }

}
