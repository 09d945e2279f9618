/*
 * Shows one order's details, loaded by the numeric "itemId" extra from the launching intent, and
 * lets the buyer act on it. onCreate binds the views and calls getData, which posts the id and
 * token, parses the reply with Gson into DataBean, stores it in the shared order field and hands
 * it to initDataView, which fills the views and calls switchButton to pick the buttons for the
 * order status. Clicks read order, so nothing but the phone and SMS toasts happens until a load
 * has succeeded. Closing an order or confirming receipt goes through orderTool, which changes
 * order.status locally on success; paying goes through OrderOperate and then AliPay.
 */
package com.ixmenia.kuaibu.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.model.order.OrderModel;
import com.ixmenia.kuaibu.net.model.order.OrderOperateRequest;
import com.ixmenia.kuaibu.net.model.order.OrderOperateResponse;
import com.ixmenia.kuaibu.utils.AliPay;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.NetWorkUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YhWodeOrderDetail extends Activity implements View.OnClickListener {
    /**
     * Stays -1 when the intent has no "itemId" extra; any value of zero or below skips loading
     * entirely.
     */
    private int itemId = -1;
    private ImageView mTitleBack;
    private TextView mtitletxt;
    /**
     * Null until getData gets a reply with result 1; every click branch checks it before use, and
     * orderTool and the pay button rewrite its status.
     */
    private OrderModel order;
    private ImageView mOrderThumb;
    private TextView mOrderStatus;
    private TextView mOrderTotal;
    private TextView mOrderFee;
    private TextView mReceiveName;
    private TextView mReceivePhone;
    private TextView mReceiveAddress;
    private TextView mSellerName;
    private TextView mShopName;
    private TextView mOrderTitle;
    private TextView mUnitPrice;
    private TextView mQuantity;
    private TextView mOrderNo;
    private TextView mComplete;
    private TextView mUpdateTime;
    private TextView mPayTime;
    private TextView mDeliveryTime;
    private TextView mReceiveTime;
    private TextView mOrderTotalBottom;
    private TextView mFeeBottom;

    private Button mBtn_Phone; // 拨打电话
    private Button mBtn_sms; // 发短信
    private Button mBtn_im; // 发起聊天
    private Button mBtn_cancel; //取消订单
    /**
     * One button with three roles, chosen by switchButton from the order status: pay at status 1,
     * confirm receipt at 3, comment at 4.
     */
    private Button mBtn_pay; //去付款,去收货,去评论

    private LinearLayout mRlt_order_detail_shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yhwodeorderdetail);

        mOrderThumb = (ImageView) findViewById(R.id.img_order_detail);
        mOrderStatus = (TextView) findViewById(R.id.tv_order_detail_order_status);
        mOrderTotal = (TextView) findViewById(R.id.tv_order_detail_order_total);
        mOrderTotalBottom = (TextView) findViewById(R.id.tv_order_detail_order_total_bottom);
        mOrderFee = (TextView) findViewById(R.id.tv_order_detail_order_fee_top);
        mFeeBottom = (TextView) findViewById(R.id.tv_order_detail_order_fee_bottom);

        mReceiveName = (TextView) findViewById(R.id.tv_order_detail_order_receive_name);
        mReceivePhone = (TextView) findViewById(R.id.tv_order_detail_receive_phone);
        mReceiveAddress = (TextView) findViewById(R.id.tv_order_detail_order_receive_address);

        mSellerName = (TextView) findViewById(R.id.tv_order_detail_seller_name);

        mShopName = (TextView) findViewById(R.id.tv_order_detail_shop_name);
        mOrderTitle = (TextView) findViewById(R.id.tv_order_detail_order_title);
        mUnitPrice = (TextView) findViewById(R.id.tv_order_detail_order_unit_price);
        mQuantity = (TextView) findViewById(R.id.tv_order_detail_order_number);

        mOrderNo = (TextView) findViewById(R.id.tv_order_detail_order_no);
        mComplete = (TextView) findViewById(R.id.tv_order_detail_order_complete_time);
        mUpdateTime = (TextView) findViewById(R.id.tv_order_detail_order_update_time);
        mPayTime = (TextView) findViewById(R.id.tv_order_detail_order_pay_time);
        mDeliveryTime = (TextView) findViewById(R.id.tv_order_detail_delivery_time);
        mReceiveTime = (TextView) findViewById(R.id.tv_order_detail_receive_time);

        mBtn_Phone = (Button) findViewById(R.id.btn_order_detail_phone);
        mBtn_Phone.setOnClickListener(this);
        mBtn_sms = (Button) findViewById(R.id.btn_order_detail_sms);
        mBtn_sms.setOnClickListener(this);
        mBtn_im = (Button) findViewById(R.id.btn_order_detail_im);
        mBtn_im.setOnClickListener(this);

        mBtn_cancel = (Button) findViewById(R.id.btn_order_detail_cancel);
        mBtn_cancel.setOnClickListener(this);
        mBtn_pay = (Button) findViewById(R.id.btn_order_detail_pay);
        mBtn_pay.setOnClickListener(this);

        mRlt_order_detail_shop = (LinearLayout) findViewById(R.id.rlt_order_detail_shop);
        mRlt_order_detail_shop.setOnClickListener(this);

        mTitleBack = (ImageView) findViewById(R.id.head_title_left);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mtitletxt = (TextView) findViewById(R.id.main_head_title);
        mtitletxt.setText("订单详情");

        // With no usable id, no request is sent, the views keep their layout text and order stays
        // null.
        itemId = getIntent().getIntExtra("itemId", -1);
        if (itemId > 0) {
            getData(itemId);
        }

    }

    /**
     * mBtn_cancel 取消订单和 mBtn_pay 确认收货
     *
     * @param action
     */
    private void orderTool(final String action) {
        // Without a network connection only a toast is shown and no request is built.
        if (NetWorkUtil.isNetWork(YhWodeOrderDetail.this)) {
            HashMap<String, String> reqDataPost;
            try {
                reqDataPost = new HashMap<String, String>();
                // The token is added only when the cache holds one; otherwise the request goes out
                // with just the id and action.
                if (GlobleCache.getInst().getToken() != null) {
                    reqDataPost.put("token", GlobleCache.getInst().getToken());
                }
                // Uses the id from the intent, not order.itemid as OrderOperate does.
                reqDataPost.put("itemid", "" + itemId);
                reqDataPost.put("action", action);

                HttpClientUtil httpClientUtil = new HttpClientUtil();
                httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                    @Override
                    public void OnGetData(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // JSONObject.getString also turns a numeric 1 into "1", so the string
                            // compare matches either form; a missing "result" key throws
                            // JSONException and lands in the catch below.
                            String resule = json.getString("result");
                            if (resule.equals("1")) {

                                // Only "close" and "receive" are handled; a success reply for any
                                // other action changes nothing on screen.
                                switch (action) {
                                    case "receive":
                                        Toast.makeText(YhWodeOrderDetail.this, "操作完成", Toast.LENGTH_LONG).show();
                                        mOrderStatus.setText(getString(R.string.order_detail_status_success));
                                        // Updating the cached status keeps later clicks in step
                                        // with the screen without a reload; status 4 turns the pay
                                        // button into the comment button and hides cancel.
                                        order.status = 4;
                                        switchButton(4);
                                        break;
                                    case "close":
                                        Toast.makeText(YhWodeOrderDetail.this, "操作完成", Toast.LENGTH_LONG).show();
                                        mOrderStatus.setText(getString(R.string.order_detail_close_order_seller));
                                        // Status 8 hides both action buttons, so a closed order
                                        // cannot be closed again from this screen.
                                        order.status = 8;
                                        switchButton(8);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Any result other than "1" is treated as a server failure, with
                                // the same toast as a parse error.
                                Toast.makeText(YhWodeOrderDetail.this, R.string.server_connect_error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(YhWodeOrderDetail.this, R.string.server_connect_error, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(YhWodeOrderDetail.this, R.string.server_connect_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The callback set above receives the response body as a string when this request
                // completes.
                httpClientUtil.postRequest("https://www.shop-api.example/app/postOrderStatus.php?", reqDataPost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(YhWodeOrderDetail.this, R.string.connect_failuer_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when the reply carries no order data, leaving the views as they were.
     */
    private void initDataView(DataBean result) {
        if (result.data != null) {
            OrderModel item = result.data;
            // An empty or null thumb leaves the image view with its layout image instead of asking
            // the loader to fetch nothing.
            if (!TextUtils.isEmpty(item.thumb)) {
                ImageLoader.getInstance().displayImage(item.thumb, mOrderThumb);
            }
            mOrderStatus.setText(item.dstatus);
            // Prefixes the label and a yuan sign to the raw value, e.g. money 12.5 gives the label
            // followed by "￥12.5"; the bottom total repeats it without the label.
            mOrderTotal.setText(getString(R.string.order_detail_total) + "￥" + item.money);
            mOrderTotalBottom.setText("￥" + item.money);
            mOrderFee.setText(getString(R.string.order_detail_fee) + "￥" + item.fee);
            mFeeBottom.setText("￥" + item.fee);

            mReceiveName.setText(item.buyer_name);
            mReceivePhone.setText(item.buyer_mobile);
            mReceiveAddress.setText(item.buyer_address);

            mShopName.setText(item.sellcom);
            mOrderTitle.setText(item.title);
            mUnitPrice.setText("￥" + item.price);
            mQuantity.setText("x " + item.number);

            // The "" + prefix forces the CharSequence overload of setText; a null field therefore
            // shows as the text "null".
            mOrderNo.setText("" + item.orderid);
            mComplete.setText("" + item.adddate);

            mUpdateTime.setText("" + item.updatedate);
            mPayTime.setText("" + item.paydate);

            mDeliveryTime.setText("" + item.send_time);

            mReceiveTime.setText("" + item.receivedate);

            mSellerName.setText(item.sellname);

            // Called last so the buttons match the status of the order just shown.
            switchButton(item.status);

        }
    }

    /**
     * Only statuses 0, 1 and 3 to 8 are handled; any other value, such as 2, leaves both buttons
     * as they were. Status 0 shows cancel but does not touch the pay button; statuses 5 to 8 hide
     * both.
     */
    private void switchButton(int status) {
        Log.i("orderStatus:", "" + status);
        switch (status) {
            case 0: //已创建
                mBtn_cancel.setText(getString(R.string.order_detail_status_cancel));
                mBtn_cancel.setVisibility(View.VISIBLE);
                break;
            case 1: //待付款
                mBtn_cancel.setText(getString(R.string.order_detail_status_cancel));
                mBtn_cancel.setVisibility(View.VISIBLE);
                mBtn_pay.setText(getString(R.string.order_detail_status_pay));
                mBtn_pay.setVisibility(View.VISIBLE);
                break;
            case 3: //已发货
                // E.g. status 3: the pay button reads as confirm receipt and cancel is hidden, so
                // only receipt can be confirmed.
                mBtn_pay.setText(getString(R.string.order_detail_status_receive));
                mBtn_pay.setVisibility(View.VISIBLE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 4: //已收货
                mBtn_pay.setText(getString(R.string.order_detail_status_comment));
                mBtn_pay.setVisibility(View.VISIBLE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 5:
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 6:
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;

            case 7:
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;

            case 8: //关闭
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field; callers pass the field's value, so both hold the same id.
     */
    private void getData(int itemId) {
        Log.i("current item id:", "" + itemId);
        if (NetWorkUtil.isNetWork(YhWodeOrderDetail.this)) {
            HashMap<String, String> reqData;
            try {
                reqData = new HashMap<String, String>();
                reqData.clear();
                if (GlobleCache.getInst().getToken() != null) {
                    reqData.put("token", GlobleCache.getInst().getToken());
                }
                reqData.put("itemid", "" + itemId);

                HttpClientUtil httpClientUtil = new HttpClientUtil();
                httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                    @Override
                    public void OnGetData(String result) {
                        Log.i("result", "" + result);
                        try {
                            // Gson maps the JSON keys onto DataBean's result and data fields by
                            // name.
                            Gson gson = new Gson();
                            Type type = new TypeToken<DataBean>() {
                            }.getType();
                            DataBean data = gson.fromJson(result, type);
                            // result 1 is the server's success code; anything else gives the error
                            // toast and leaves order as it was.
                            if (data.result == 1) {
                                // Stored before the views are filled, so clicks see the same order
                                // that initDataView displays.
                                order = data.data;
                                initDataView(data);
                            } else {
                                Toast.makeText(YhWodeOrderDetail.this, R.string.server_connect_error, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(YhWodeOrderDetail.this, R.string.server_connect_error, Toast.LENGTH_LONG).show();
                        }
                    }

                });

                httpClientUtil.postRequest("https://www.shop-api.example/app/getOrderDetail.php?", reqData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(YhWodeOrderDetail.this, R.string.connect_failuer_toast, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the seller's shop, passing the seller id as a string under the lowercase key
            // "userid".
            case R.id.rlt_order_detail_shop: { //进入店铺
                if (order != null) {
                    Intent itShop = new Intent(YhWodeOrderDetail.this, YhShangChengOne.class);
                    Bundle mBundleShop = new Bundle();
                    mBundleShop.putString("userid", "" + order.sellid);
                    itShop.putExtras(mBundleShop);
                    startActivity(itShop);
                }
            }
            break;
            case R.id.btn_order_detail_phone: //拨打电话
                // ACTION_CALL dials straight away rather than opening the dialer, which on Android
                // needs the CALL_PHONE permission; a null or empty seller number gives the toast
                // instead.
                if (order != null && order.sellmob != null && !order.sellmob.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + order.sellmob));
                    startActivity(intent);
                } else {
                    Toast.makeText(YhWodeOrderDetail.this, "卖家没有留下电话", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_order_detail_sms:
                if (order != null && order.sellmob != null && !order.sellmob.equals("")) {
                    // The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the
                    // seller, with an empty body filled in.
                    Uri uri = Uri.parse("smsto:" + order.sellmob);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                } else {
                    Toast.makeText(YhWodeOrderDetail.this, "卖家没有留下电话", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_order_detail_im: //发起聊天
                if (order != null) {
                    //chat
                    Intent it = new Intent(YhWodeOrderDetail.this, ChatActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("userId", "" + order.sellid);
                    mBundle.putString("userName", order.sellname);
                    it.putExtras(mBundle);
                    startActivity(it);
                }
                break;
            case R.id.btn_order_detail_cancel: //取消订单
                if (order != null) {
                    // Closing is sent whatever the status, though switchButton shows the cancel
                    // button only for statuses 0 and 1.
                    orderTool("close");
                }
                break;
            case R.id.btn_order_detail_pay: //去付款、去确认收货、去评论
                if (order != null) {
                    // The three checks are separate ifs on the current status; status 4 takes no
                    // action yet, and any other status ignores the click.
                    if (order.status == 1) { //待付款
                        OrderOperate("pay");
                    }
                    if (order.status == 3) { //已发货
                        orderTool("receive");
                    }
                    if (order.status == 4) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 付款
     * @param type
     */
    private void OrderOperate(final String type) {
        // This request holds only the action and the order's own itemid, with no token, and goes
        // through HttpHelper rather than HttpClientUtil.
        Map<String, String> dataMaps = new HashMap<>();
        dataMaps.put("action", type);
        // order is non-null here because the only caller checks it first.
        dataMaps.put("itemid", "" + order.itemid);

        OrderOperateRequest submitRequest = new OrderOperateRequest(dataMaps);
        HttpHelper.request(submitRequest, OrderOperateResponse.class, new HttpHelper.Callback<OrderOperateResponse>() {
            @Override
            public void onSuccess(OrderOperateResponse response) {
                // Only "pay" is handled: the server's info, itemids and ordermoney are handed to
                // AliPay, which starts the payment; the screen's status is not changed here.
                if (type.equals("pay")) {
                    AliPay aliPay = new AliPay(YhWodeOrderDetail.this, response.info, response.itemids, response.ordermoney);
                    aliPay.pay();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Shows the message supplied with the failure, not a fixed string.
                Toast.makeText(YhWodeOrderDetail.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gson target for the detail reply: result is the success code and data the order, null when
     * the reply has no "data" key.
     */
    private class DataBean {
        public int result;
        public OrderModel data;
    }

    public class ErrorBean {
        public int result;
        public String error;
    }
}
