/*
 * Backs a list of a buyer's finished orders. Each row shows the seller name, a fixed "交易成功"
 * status, one inflated sub-row per product, and totals for piece count and money. Rows reuse their
 * holder through the view tag, and the action buttons depend on the order's status code. A tap on
 * the row or on the details button opens OrderDetailActivity with the order's itemid. The delete
 * button sends an OrderDelRequest as "buyer" through HttpHelper and, on success, drops the
 * matching order from the list and redraws it.
 */
package com.ixmenia.kuaibu.views.adapters.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.order.OrderDetailActivity;
import com.ixmenia.kuaibu.models.order.Orderlist;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.baojia.DelBaoJiaDo;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.order.OrderDelRequest;

import java.util.ArrayList;
import java.util.List;

public class BuyerOrderFinishAdapter extends OrderAdapter {

    /**
     * Backing data for every row; replaced rather than cleared by removeAll, and changed by addAll
     * and by a successful delete.
     */
    private List<Orderlist> list = new ArrayList<>();

    /**
     * Used to inflate rows, show toasts and start the detail activity.
     */
    private Context context;

    public BuyerOrderFinishAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void addAll(List<Orderlist> items) {
        // A null or empty page changes nothing and skips the redraw.
        if (items != null && items.size() != 0) {
            list.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeAll() {
        // Swaps in a fresh empty list, so getCount returns zero on the next redraw.
        list = new ArrayList<>();
        notifyDataSetChanged();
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
        // The row position doubles as the id, so an order's id changes when rows before it are
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled row brings its holder back
        // through the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item_lay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Orderlist item = list.get(position);

        int shop_total = 0;

        // A recycled convertView still holds the product rows of the order it showed before;
        // without clearing, those rows would stay and the new ones would be appended after them.
        holder.orderProducts.removeAllViews(); //必须清空，待确定原因

        // Builds one product sub-row per entry in item.items and sums their quantities for the
        // total line.
        for (int i = 0; i < item.items.length; i++) {
            View view = View.inflate(context, R.layout.order_item_shop, null);
            holder.orderProducts.addView(view);

            TextView goodName = (TextView) view.findViewById(R.id.good_name);
            TextView goodColor = (TextView) view.findViewById(R.id.good_color);
            TextView goodPrice = (TextView) view.findViewById(R.id.good_price);
            TextView goodAmount = (TextView) view.findViewById(R.id.good_amount);

            NetworkImageView goodImg = (NetworkImageView) view.findViewById(R.id.good_img);
            NetImageHelper.setImageUrl(goodImg, item.items[i].thumb, R.drawable.error, R.drawable.error);

            goodName.setText(item.items[i].name);
            goodColor.setText(String.format("规格：%s",item.items[i].sku_name));
            goodPrice.setText(String.format("价格：%s",item.items[i].price));
            goodAmount.setText(String.format("数量：%s",item.items[i].number));

            // Example: entries with number 2 and 3 give shop_total 5, shown as "共 5 件商品".
            shop_total += item.items[i].number;
        }

        holder.shopName.setText(item.sellname);
        holder.status.setText("交易成功");
        holder.goodTotalNum.setText(String.format("共 %s 件商品", shop_total));
        holder.goodTotalPrice.setText(String.format("￥%s", item.money));

        // Status 4 shows only btn1, as delete; statuses 8 and 9 show btn2 as delete and btn1 as
        // details.
        switch (item.status) {
            case 4:
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("删除订单");
                // The listener captures this row's item and position, so it is set again on every
                // bind to follow the recycled view.
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(item.itemid , position);
                    }
                });

                break;
                case 8:
                    holder.btn2.setVisibility(View.VISIBLE);
                    holder.btn1.setVisibility(View.VISIBLE);
                    holder.btn2.setText("删除订单");
                    holder.btn1.setText("订单详情");
                    holder.btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteOrder(item.itemid , position);
                        }
                    });
                    holder.btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goDetail(item.itemid);
                        }
                    });
                    break;
                    case 9:
                        holder.btn2.setVisibility(View.VISIBLE);
                        holder.btn1.setVisibility(View.VISIBLE);
                        holder.btn2.setText("删除订单");
                        holder.btn1.setText("订单详情");
                        holder.btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteOrder(item.itemid , position);
                            }
                        });
                        holder.btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goDetail(item.itemid);
                            }
                        });
                    break;
        }




        // A tap anywhere on the row also opens the details.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(item.itemid);
            }
        });
        return convertView;
    }

    /**
     * Passes the order id under the extra key "itemId" for OrderDetailActivity to read.
     */
    private void goDetail(int id){
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("itemId", id);
        context.startActivity(intent);
    }

    /**
     * Asks the server to delete the order as the buyer; the local list changes only inside
     * onSuccess.
     */
    public void  deleteOrder(final int itemid ,final int pos){
        OrderDelRequest xHttpRequest = new OrderDelRequest();
        xHttpRequest.setParams(itemid,"buyer");
        HttpHelper.request(xHttpRequest, DelBaoJiaDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                // Removes the order with this itemid from the current list, if it is still there.
                for (int i = 0; i < list.size(); i++) {
                    // Matching by itemid rather than by pos, because the list may have been
                    // reloaded or shortened while the request was running.
                    if (list.get(i).itemid == itemid) {
                        list.remove(i);
                        break;
                    }
                }
                // Redraws the list so the removed order's row disappears and later rows move up.
                BuyerOrderFinishAdapter.this.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the server's message is shown and the list is left as it was.
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holds a row's views so getView looks them up once per inflated row instead of on every bind.
     */
    private static class ViewHolder {

        @ViewInject(R.id.shop_name)
        TextView shopName;

        @ViewInject(R.id.order_status)
        TextView status;

        @ViewInject(R.id.ll_order_products)
        LinearLayout orderProducts;

        @ViewInject(R.id.good_total_num)
        TextView goodTotalNum;

        @ViewInject(R.id.good_total_price)
        TextView goodTotalPrice;

        @ViewInject(R.id.order_btn_1)
        TextView btn1;

        @ViewInject(R.id.order_btn_2)
        TextView btn2;

        public ViewHolder(View view) {
            // Fills each @ViewInject field with the child of view whose id matches its annotation.
            ViewUtils.inject(this, view);
        }

    }
}
