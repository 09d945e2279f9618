/*
 * Feeds a SwipeXListView with quote rows of two kinds, chosen per item by whether its price is
 * null. Items without a price use the received-quote layout, and items with a price use the
 * submitted-quote layout. Items arrive through addAll, and getView inflates or reuses a row of the
 * matching type. renderById fills each row's holder by reflection from same-named view ids. Row
 * buttons either open a detail activity with the item id or call deleteBaojiao, which on server
 * success removes the item at the bound position and animates the swipe-list row away.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.activity.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.activity.QuotedPriceDetailsActivity;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.model.baojia.BaoJiaItemDo;
import com.ixmenia.kuaibu.net.model.baojia.DelBaoJiaDo;
import com.ixmenia.kuaibu.net.model.baojia.DelBaoJiaRequest;
import com.ixmenia.kuaibu.net.model.gongying.BaseDo;
import com.ixmenia.kuaibu.ui.swipexlistview.SwipeXListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaoJiaAdaptor extends BaseAdapter {
    /**
     * View-type codes returned by getItemViewType: 2 marks an item with a price and 1 an item
     * without one, while 0 is never produced.
     */
    private static final int baojia = 2;
    private static final int baojia4Me = 1;

    private Context context;

    /**
     * Swipe list that shows these rows; deleteBaojiao uses it to close and dismiss a deleted row.
     */
    private SwipeXListView mList;

    private List<BaoJiaItemDo> list = new ArrayList();

    public BaoJiaAdaptor(Context context, SwipeXListView list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaoJiaItemDo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when deleteBaojiao removes an earlier item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        BaoJiaItemDo baoJiaDo = getItem(position);
        // For example, an item with price "15" gets type 2 and item_bao_jia_me, while an item with
        // a null price gets type 1 and item_bao_jia_for_me.
        return (baoJiaDo.price != null) ? baojia : baojia4Me;
    }

    @Override
    public int getViewTypeCount() {
        // View types must lie in [0, count), and the largest type used is baojia.
        return baojia + 1;
    }

    /**
     * Appends in array order after the current items, so repeated calls accumulate, and the list
     * view is refreshed after each call.
     */
    public void addAll(BaoJiaItemDo[] rsDos) {
        list.addAll(Arrays.asList(rsDos));
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == baojia4Me) { //收到的报价
            // A non-null convertView comes from a row of the same view type, so its tag already
            // holds the matching holder class.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bao_jia_for_me, parent, false);
                ViewHolder4Me viewHolder4Me = new ViewHolder4Me();
                renderById(viewHolder4Me, convertView);
                convertView.setTag(viewHolder4Me);
            }
            final ViewHolder4Me viewHolder4Me = (ViewHolder4Me) convertView.getTag();
            final BaoJiaItemDo baoJiaItemDo = getItem(position);
            viewHolder4Me.itemId = baoJiaItemDo.itemid + "";
            NetImageHelper.setImageUrl(viewHolder4Me.pic, baoJiaItemDo.thumb, R.drawable.error, R.drawable.error);
            // Listeners are set again on every bind because a reused row would otherwise still act
            // on the item it showed before.
            viewHolder4Me.lookPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuotedPriceDetailsActivity.class);
                    // The item id goes out as a String extra here, while the other listeners in
                    // this class put it as an int.
                    intent.putExtra("itemid", baoJiaItemDo.itemid + "");
                    context.startActivity(intent);
                }
            });
            viewHolder4Me.requestCount.setText("求购数量：" + baoJiaItemDo.amount);
            viewHolder4Me.time.setText(baoJiaItemDo.adddate);
            viewHolder4Me.title.setText(baoJiaItemDo.title);
            viewHolder4Me.example_row_b_action_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CaiGouXiangQingActivity.class);
                    intent.putExtra("itemid", baoJiaItemDo.itemid);
                    context.startActivity(intent);
                }
            });
            viewHolder4Me.example_row_b_action_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and is the index deleteBaojiao will
                    // remove.
                    deleteBaojiao(baoJiaItemDo.itemid, "my_received_price", position);
                }
            });
        } else {  //我的报价
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bao_jia_me, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                renderById(viewHolder, convertView);
                convertView.setTag(viewHolder);
            }
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final BaoJiaItemDo itemDo = getItem(position);
            viewHolder.itemId = itemDo.itemid + "";
            NetImageHelper.setImageUrl(viewHolder.pic, itemDo.thumb, R.drawable.error, R.drawable.error);
            viewHolder.title.setText(itemDo.title);
            viewHolder.time.setText(itemDo.adddate);
            viewHolder.requestCount.setText("求购数量：" + itemDo.amount);
            viewHolder.price.setText("￥" + itemDo.price);
            viewHolder.state.setText(itemDo.typename);
            // The whole row opens the purchase detail, and this view is looked up on each bind
            // rather than kept in the holder.
            convertView.findViewById(R.id.relative_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CaiGouXiangQingActivity.class);
                    intent.putExtra("itemid", itemDo.itemid);
                    context.startActivity(intent);
                }
            });
            viewHolder.example_row_b_action_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBaojiao(itemDo.itemid, "my_submit_price", position);
                }
            });
        }
        return convertView;
    }

    /**
     * Sets each View-typed field of holder to the child whose R.id constant has the same name as
     * the field, so holder field names must match layout ids. Non-View fields such as itemId are
     * skipped. A field with no matching id only prints a stack trace and stays null, and getView
     * then fails when it uses that field.
     */
    public static void renderById(Object holder, View view) {
        Field fields[] = holder.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    field.set(holder, view.findViewById(R.id.class.getField(field.getName()).getInt(null)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server to delete the item, with type choosing the list it belongs to:
     * "my_received_price" or "my_submit_price". Local data is changed only in onSuccess.
     */
    public void deleteBaojiao(int itemid, String type, final int pos) {
        DelBaoJiaRequest xHttpRequest = new DelBaoJiaRequest();
        xHttpRequest.setParams(itemid, type);
        HttpHelper.request(xHttpRequest, DelBaoJiaDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                // Removes by index, so the removed item is the one that was clicked only if the
                // list has not changed since that row was bound.
                list.remove(pos);
                notifyDataSetChanged();
                mList.closeAnimate(pos);//调用此方法来动画关闭开启的Item
                mList.dismiss(pos);//调用此方法来动画删除数据，并且包括关闭动画
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the list is left as it was and the server's message is shown.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holder for rows of item_bao_jia_me; renderById resolves each View field by its name as an
     * id.
     */
    class ViewHolder {
        String itemId;
        NetworkImageView pic;
        TextView title;
        TextView requestCount;
        TextView time;
        TextView price;
        TextView state;
        TextView example_row_b_action_3;
    }

    /**
     * Holder for rows of item_bao_jia_for_me; like ViewHolder, its View field names must match ids
     * in that layout.
     */
    class ViewHolder4Me {
        String itemId;
        NetworkImageView pic;
        TextView title;
        TextView requestCount;
        TextView time;
        TextView example_row_b_action_2;
        TextView example_row_b_action_3;
        ImageView lookPrice;
    }
}
