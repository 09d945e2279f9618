/*
 * Shows a list of orders, one row per order with a line per product, a quantity count, a total and
 * one action button chosen by the order's numeric status. Callers fill the adapter with addAll and
 * empty it with removeAll, and getView binds rows from the private list. Tapping a row or the
 * details button opens OrderDetailActivity with the order's itemid. The cancel and ship buttons
 * post an action through a Retrofit service built on each call, and the delete button goes through
 * HttpHelper. On a successful reply the order is dropped from the list and the view refreshed;
 * otherwise the server or error message is shown in a toast.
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
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.order.OrderStatusDo;
import com.ixmenia.kuaibu.models.order.Orderlist;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.baojia.DelBaoJiaDo;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.order.OrderDelRequest;
import com.ixmenia.kuaibu.network.service.PostOrderStatusService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SellerOrderStatusAdapter extends OrderAdapter {

    /**
     * Backing store for every read in this adapter. removeAll replaces it rather than clearing it,
     * and the request callbacks shrink it.
     */
    private List<Orderlist> list = new ArrayList<>();
    /**
     * Used to inflate rows, build toasts and start the detail activity.
     */
    private Context context;

    public SellerOrderStatusAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Appends to what is already shown. Null or empty input returns early without a refresh.
     */
    @Override
    public void addAll(List<Orderlist> items) {
        if (items == null || items.size() == 0)
            return;
        list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Because a fresh list is swapped in, a callback still holding an entry from the old list
     * removes nothing from the new one.
     */
    @Override
    public void removeAll() {
        list = new ArrayList<Orderlist>();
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

    /**
     * The position doubles as the id, so ids change after any removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row brings its ViewHolder in the tag, so only a new row pays for inflation
        // and injection.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item_lay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Orderlist item = list.get(position);
        int shop_total = 0;
        // A recycled row still holds the product lines of the order it showed before, so they are
        // cleared before this order's lines are added.
        holder.orderProducts.removeAllViews();
        // One inflated line per product. shop_total sums the quantities, so products with numbers
        // 2 and 3 give "共 5 件商品".
        for (int i = 0; i < item.items.length; i++) {
            View view = View.inflate(context, R.layout.order_item_shop, null);
            holder.orderProducts.addView(view);
            TextView goodName = (TextView) view.findViewById(R.id.good_name);
            TextView goodColor = (TextView) view.findViewById(R.id.good_color);
            TextView goodPrice = (TextView) view.findViewById(R.id.good_price);
            TextView goodAmount = (TextView) view.findViewById(R.id.good_amount);
            NetworkImageView goodImg = (NetworkImageView) view.findViewById(R.id.good_img);
            NetImageHelper.setImageUrl(goodImg, item.items[i].thumb,
                    R.drawable.error, R.drawable.error);
            goodName.setText(item.items[i].name);
            goodColor.setText(String.format("规格：%s", item.items[i].sku_name));
            goodPrice.setText(String.format("价格：%s", item.items[i].price));
            goodAmount.setText(String.format("数量：%s", item.items[i].number));
            shop_total += item.items[i].number;
        }
        holder.shopName.setText(item.sellname);
        holder.status.setText(item.dstatus);
        holder.goodTotalNum.setText(String.format("共 %s 件商品", shop_total));
        holder.goodTotalPrice.setText(String.format("￥%s", item.money));

        // Tapping anywhere on the row opens the details, whatever the status.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(item.itemid);
            }
        });
        // Only btn1 is ever shown, and btn2 is hidden in every branch. Statuses 1, 2, 3 and 7 each
        // get their own label and action; any other status hides both buttons.
        switch (item.status) {
            case 1://取消订单
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("取消订单");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured here, and OrderOperate reads list.get(position) at
                        // click time, not at bind time.
                        OrderOperate("close", item.itemid, position);
                    }
                });
                break;
            case 2://确认发货
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("确认发货");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderOperate("send", item.itemid, position);
                    }
                });
                break;
            case 3://查看订单
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("订单详情");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goDetail(item.itemid);
                    }
                });
                break;

            case 7:  //可以删除订单
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("删除订单");
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(item.itemid, position);
                    }
                });
                break;
            default:
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                // Without this, a recycled row would keep the listener of a previous order even
                // though the button is hidden.
                holder.btn1.setOnClickListener(null);
                break;
        }


        return convertView;
    }

    /**
     * Passes the order id under the "itemId" extra key.
     */
    private void goDetail(int id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("itemId", id);
        context.startActivity(intent);
    }

    /**
     * Posts token, action and itemid as a form map. The token is read from the global cache at
     * call time.
     */
    private void OrderOperate(final String type, int itemid, final int pos) {
        Map<String, String> dataMaps = new HashMap<>();
        dataMaps.put("token", GlobleCache.getInst().getToken());
        dataMaps.put("action", type);
        dataMaps.put("itemid", "" + itemid);
        // Taken before the request, so the callback removes this exact entry even if positions
        // shift while the request is pending.
        final Orderlist target = list.get(pos);

        // A new RestAdapter and service are built on every call, with Gson conversion from
        // GsonUtils.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.trade-app.example/app/").setConverter(GsonUtils.createConverGson()).build();
        PostOrderStatusService service = restAdapter.create(PostOrderStatusService.class);
        service.postOrderStatus(dataMaps, new Callback<OrderStatusDo>() {
            @Override
            public void success(OrderStatusDo orderStatusDo, Response response) {

                // A result of 1 counts as success. Any other value shows the server's error text
                // and leaves the list unchanged. Only "close" and "send" are acted on; another
                // type would succeed without any visible effect.
                if (orderStatusDo.result == 1) {
                    if (type.equals("close")) {
                        Toast.makeText(context, "操作完成", Toast.LENGTH_LONG).show();
                        list.remove(target);
                        notifyDataSetChanged();
                    } else if (type.equals("send")) {
                        Toast.makeText(context, "操作完成", Toast.LENGTH_LONG).show();
                        list.remove(target);
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, orderStatusDo.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // Network and conversion failures show only Retrofit's message.
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sends the delete with the role string "buyer". As in OrderOperate, the entry captured at
     * click time is removed on success, and a failure shows the message HttpHelper reports.
     */
    public void deleteOrder(int itemid, final int pos) {
        OrderDelRequest xHttpRequest = new OrderDelRequest();
        xHttpRequest.setParams(itemid, "buyer");
        final Orderlist target = list.get(pos);
        HttpHelper.request(xHttpRequest, DelBaoJiaDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                list.remove(target);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static class ViewHolder {
        @ViewInject(R.id.shop_name)
        TextView shopName;
        @ViewInject(R.id.order_status)
        TextView status;
        @ViewInject(R.id.good_total_num)
        TextView goodTotalNum;
        @ViewInject(R.id.good_total_price)
        TextView goodTotalPrice;
        @ViewInject(R.id.ll_order_products)
        LinearLayout orderProducts;
        @ViewInject(R.id.order_btn_1)
        TextView btn1;
        @ViewInject(R.id.order_btn_2)
        TextView btn2;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
