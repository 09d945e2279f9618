/*
 * Shows a buyer's orders as list rows and turns each order's numeric status into zero, one or two
 * action buttons. Tapping a row opens the order detail screen. The buttons open a bottom pay-way
 * sheet, close an order, confirm receipt after a prompt, open the comment screen, or delete the
 * order. Pay, close and receive requests are posted as form maps through Retrofit, and a WeChat
 * payment reply is turned into a signed PayReq. After a successful close or delete the order is
 * dropped from the in-memory list by itemid, while a confirmed receipt asks the parent's refresh
 * listener to reload.
 */
package com.ixmenia.kuaibu.views.adapters.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.order.OrderComment;
import com.ixmenia.kuaibu.activities.order.OrderDetailActivity;
import com.ixmenia.kuaibu.managers.AliPay;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.enums.Payway;
import com.ixmenia.kuaibu.models.order.OrderStatusDo;
import com.ixmenia.kuaibu.models.order.OrderStatusWeixin;
import com.ixmenia.kuaibu.models.order.OrderStatusWeixinDo;
import com.ixmenia.kuaibu.models.order.Orderlist;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.baojia.DelBaoJiaDo;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.order.OrderDelRequest;
import com.ixmenia.kuaibu.network.service.PostOrderStatusService;
import com.ixmenia.kuaibu.network.service.PostOrderStatusWeixinService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.wxapi.GenAppSign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyerOrderUnfinishAdapter extends OrderAdapter {

    /**
     * Kept as an Activity, not a plain Context, because the pay sheet needs getWindowManager and
     * the buttons start other activities.
     */
    private Activity context;
    /**
     * Backing rows in display order; getCount, getItem and getView all index straight into this
     * list.
     */
    private List<Orderlist> list = new ArrayList<Orderlist>();
    /**
     * Created once per adapter with a null app id; the app is registered only just before a WeChat
     * payment request is sent.
     */
    final IWXAPI weixinApi;
    /**
     * Holds only the most recently opened pay sheet, and every sheet button dismisses whatever
     * this field points to at click time.
     */
    private Dialog mPayDialog;

    public BuyerOrderUnfinishAdapter(Activity context) {
        super();
        this.context = context;
        this.weixinApi = WXAPIFactory.createWXAPI(context, null);
    }

    /**
     * Appends and redraws only for a non-empty list; null or empty input leaves the rows as they
     * are and triggers no redraw.
     */
    public void addAll(List<Orderlist> list) {
        if (list != null && list.size() != 0) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void removeAll() {
        // Swaps in a fresh list instead of clearing the old one, then redraws with zero rows.
        this.list = new ArrayList<Orderlist>();
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Usual view recycling: a holder is built and tagged only for a newly inflated row and
        // reused for a recycled one.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_item_lay, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Orderlist item = list.get(position);
        int shop_total = 0;

        // A recycled row still holds the product views of the order it showed before, so they are
        // cleared before this order's items are added.
        holder.orderProducts.removeAllViews();

        // One product view per item. shop_total sums the quantities, so items with number 2 and 3
        // show 共 5 件商品, a count of pieces rather than of distinct products.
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
            goodColor.setText(String.format("规格：%s", item.items[i].sku_name));
            goodPrice.setText(String.format("价格：%s", item.items[i].price));
            goodAmount.setText(String.format("数量：%s", item.items[i].number));

            shop_total += item.items[i].number;
        }

        holder.shopName.setText(item.sellname);
        holder.status.setText(item.dstatus);
        holder.goodTotalNum.setText(String.format("共 %s 件商品", shop_total));
        holder.goodTotalPrice.setText(String.format("￥%s", item.money));

        // The whole row opens the detail screen for this order's itemid.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goDetail(item.itemid);
            }
        });

        // Status picks the buttons: 1 shows pay and cancel, 2 shows a label with no action, 3
        // shows confirm receipt, 7 shows comment and delete, and any other value hides both. Each
        // branch sets visibility again because the holder may carry an earlier row's setup.
        switch (item.status) {
            case 1:
                //待付款
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("付款");
                holder.btn2.setText("取消订单");

                holder.btn1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Payment first asks for a pay way; the request is sent from the sheet,
                        // not from here.
                        showPayWayDialog(item.itemid, position);
                    }
                });

                holder.btn2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Cancel posts action close with no pay way, and a successful reply
                        // removes the row locally.
                        OrderOperate("close", item.itemid, position, null);
                    }
                });
                break;
            case 2:
                //待发货
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("待发货");
                // Clearing the listener stops a recycled row from firing an action left over from
                // its earlier order.
                holder.btn1.setOnClickListener(null);

                break;
            case 3:
                //待收货
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("确认收货");
                holder.btn1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Receipt is confirmed in a prompt, and the request runs only from its
                        // positive button.
                        showDialog(item.itemid, position);
                    }
                });
                break;
            case 7:
                //已完成--待评价
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn1.setText("评价");
                holder.btn2.setText("删除订单");
                holder.btn1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The comment screen gets the order id under the extra key itemid.
                        Intent intjump = new Intent(context, OrderComment.class);
                        intjump.putExtra("itemid", item.itemid);
                        context.startActivity(intjump);
                    }
                });
                holder.btn2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletion runs straight away, with no confirmation prompt.
                        deleteOrder(item.itemid, position);
                    }
                });
                break;

            default:
                // Both listeners are cleared along with hiding the buttons, so a hidden recycled
                // button keeps no earlier action.
                holder.btn2.setVisibility(View.GONE);
                holder.btn1.setVisibility(View.GONE);
                holder.btn1.setOnClickListener(null);
                holder.btn2.setOnClickListener(null);
                break;
        }

        return convertView;
    }

    private void showPayWayDialog(final int itemid, final int pos) {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the AlertDialog's own content; the window is then pinned to the bottom and
        // stretched to the full display width.
        mPayDialog = new AlertDialog.Builder(context).create();
        mPayDialog.show();

        Window window = mPayDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_pay_way);

        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth();
        window.setAttributes(params);

        LinearLayout alipayBtn = (LinearLayout) window.findViewById(R.id.ll_btn1);
        LinearLayout weixinBtn = (LinearLayout) window.findViewById(R.id.ll_btn2);
        LinearLayout cancleBtn = (LinearLayout) window.findViewById(R.id.ll_cancle);

        alipayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pay choice sends the same pay action with its own pay way, then closes the
                // sheet without waiting for the reply.
                OrderOperate("pay", itemid, pos, Payway.ALIPAY);
                mPayDialog.dismiss();
            }
        });
        weixinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderOperate("pay", itemid, pos, Payway.WEIXIN);
                mPayDialog.dismiss();
            }
        });
        cancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no request is sent.
                mPayDialog.dismiss();
            }
        });
    }

    /**
     * Posts token, action and itemid, plus pay_type only when a pay way is given. A WeChat payment
     * goes through the WeChat service and reply type, and every other action, Alipay included,
     * uses the general service. On result 1 the action's follow-up runs; any other result toasts
     * the server's error text, and a Retrofit failure toasts its message.
     */
    private void OrderOperate(final String type, final int itemid, final int pos, final Payway payway) {

        Map<String, String> dataMaps = new HashMap<String, String>();
        dataMaps.put("token", GlobleCache.getInst().getToken());
        dataMaps.put("action", type); // pay / receive / close
        dataMaps.put("itemid", "" + itemid);

        if (payway != null) {
            // The pay way's toString value is sent as pay_type.
            dataMaps.put("pay_type", payway.toString());
        }

        // A new RestAdapter is built on each call, with the Gson converter from GsonUtils parsing
        // the reply into the callback's type.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();

        if (type.equals("pay") && payway == Payway.WEIXIN) {
            PostOrderStatusWeixinService service = restAdapter.create(PostOrderStatusWeixinService.class);
            service.postOrderStatus(dataMaps, new Callback<OrderStatusWeixinDo>() {
                @Override
                public void success(OrderStatusWeixinDo orderStatusDo, Response response) {
                    if (orderStatusDo.result == 1) {
                        if (type.equals("pay") && payway == Payway.WEIXIN) {// 支付
                            OrderStatusWeixin weixinResponse = orderStatusDo.data;
                            // The payment request is filled field by field from the info block of
                            // the server reply.
                            PayReq weixinReq = new PayReq();
                            weixinReq.appId = weixinResponse.info.appid;
                            weixinReq.partnerId = weixinResponse.info.partnerid;
                            weixinReq.prepayId = weixinResponse.info.prepay_id;
                            weixinReq.packageValue = weixinResponse.info.package_string;
                            weixinReq.nonceStr = weixinResponse.info.noncestr;
                            weixinReq.timeStamp = weixinResponse.info.timestamp;

                            // The sign list is built in alphabetical key order, with packageValue
                            // under the key package, and GenAppSign.genAppSign turns it into the
                            // request's sign.
                            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                            signParams.add(new BasicNameValuePair("appid", weixinReq.appId));
                            signParams.add(new BasicNameValuePair("noncestr", weixinReq.nonceStr));
                            signParams.add(new BasicNameValuePair("package", weixinReq.packageValue));
                            signParams.add(new BasicNameValuePair("partnerid", weixinReq.partnerId));
                            signParams.add(new BasicNameValuePair("prepayid", weixinReq.prepayId));
                            signParams.add(new BasicNameValuePair("timestamp", weixinReq.timeStamp));

                            weixinReq.sign = GenAppSign.genAppSign(signParams);
                            // The app is registered with the WeChat API just before sendReq hands
                            // the payment over.
                            weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
                            weixinApi.sendReq(weixinReq);
                        }
                    } else {
                        Toast.makeText(context, orderStatusDo.error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            PostOrderStatusService service = restAdapter.create(PostOrderStatusService.class);

            service.postOrderStatus(dataMaps, new Callback<OrderStatusDo>() {
                @Override
                public void success(OrderStatusDo orderStatusDo, Response response) {
                    if (orderStatusDo.result == 1) {
                        if (type.equals("pay")) {// 支付
                            if (payway == Payway.ALIPAY) {
                                // Alipay is started from the reply's info string, order ids and
                                // order amount.
                                AliPay aliPay = new AliPay(context, orderStatusDo.data.info, orderStatusDo.data.itemids, orderStatusDo.data.ordermoney, true);
                                aliPay.pay();
                            }
                        } else if (type.equals("receive")) {
                            //刷新列表
                            Toast.makeText(context, "操作完成", Toast.LENGTH_LONG).show();
                            // The refresh listener comes from OrderAdapter and stays null until
                            // setRefreshListener is called, in which case the list is not
                            // reloaded.
                            if (null != mRefreshListener) {
                                mRefreshListener.refreshData();
                            }
                        } else if (type.equals("close")) {
                            //删除这项
                            Toast.makeText(context, "操作完成", Toast.LENGTH_LONG).show();
                            // The row is removed by itemid rather than by the bound position, so
                            // the matching order is dropped even if rows have shifted since the
                            // row was bound.
                            removeOrder(itemid);
                            notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, orderStatusDo.error, Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * setCancelable(false) comes after setCancelable(true) and takes effect, so the back key and
     * outside touches do not close the prompt; only OK or cancel do.
     */
    private void showDialog(final int itemid, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("要确认收货吗？");
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The prompt closes first, then the receive action is posted with no pay
                        // way.
                        OrderOperate("receive", itemid, pos, null);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    private void goDetail(int id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // The detail screen gets the order id under the extra key itemId.
        intent.putExtra("itemId", id);
        context.startActivity(intent);
    }

    /**
     * Removes only the first row with a matching itemid and does nothing when none matches;
     * callers redraw with notifyDataSetChanged afterwards.
     */
    private void removeOrder(int itemid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemid == itemid) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Sends a delete request for the order with the role buyer through HttpHelper. Success shows a
     * toast, drops the row by itemid and redraws; failure toasts the returned message and leaves
     * the list unchanged.
     */
    public void deleteOrder(final int itemid, final int pos) {
        OrderDelRequest xHttpRequest = new OrderDelRequest();
        xHttpRequest.setParams(itemid, "buyer");
        HttpHelper.request(xHttpRequest, DelBaoJiaDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                removeOrder(itemid);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Its fields are filled by xUtils ViewUtils.inject from the ViewInject ids when the holder is
     * built.
     */
    private static class ViewHolder {
        @ViewInject(R.id.ll_order_products)
        LinearLayout orderProducts;
        @ViewInject(R.id.shop_name)
        TextView shopName;
        @ViewInject(R.id.order_status)
        TextView status;
        @ViewInject(R.id.good_total_num)
        TextView goodTotalNum;
        @ViewInject(R.id.good_total_price)
        TextView goodTotalPrice;

        @ViewInject(R.id.order_btn_1)
        TextView btn1;
        @ViewInject(R.id.order_btn_2)
        TextView btn2;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
