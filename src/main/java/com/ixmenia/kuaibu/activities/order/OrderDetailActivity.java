/*
 * Shows one order fetched by its item id, lets the buyer reach the seller, and moves the order
 * through pay, receive, close and comment actions. onCreate injects the views and, for a positive
 * "itemId" extra, calls requestData. On success that stores the OrderDetail in order and passes it
 * to initDataView, which fills the labels and product list and calls switchButton to choose the
 * action buttons for the status. onClick reads order, so until that response arrives the actions
 * do nothing or show a toast. orderOperate posts an action, routes a WEIXIN payment to its own
 * service, and on success updates the status and buttons or starts a payment.
 */
package com.ixmenia.kuaibu.activities.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.hx.HXApi;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.AliPay;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.enums.Payway;
import com.ixmenia.kuaibu.models.order.OrderDetail;
import com.ixmenia.kuaibu.models.order.OrderDetailsDo;
import com.ixmenia.kuaibu.models.order.OrderStatusDo;
import com.ixmenia.kuaibu.models.order.OrderStatusWeixin;
import com.ixmenia.kuaibu.models.order.OrderStatusWeixinDo;
import com.ixmenia.kuaibu.network.service.PostOrderDetailsService;
import com.ixmenia.kuaibu.network.service.PostOrderStatusService;
import com.ixmenia.kuaibu.network.service.PostOrderStatusWeixinService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.order.OrderDetailProductsAdapter;
import com.ixmenia.kuaibu.wxapi.GenAppSign;

import in.srain.cube.util.CLog;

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

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag that switchButton uses when it logs the status it receives.
     */
    private static final String TAG = OrderDetailActivity.class.getSimpleName();

    @ViewInject(R.id.tv_order_detail_order_status)
    private TextView mOrderStatus;

    @ViewInject(R.id.tv_order_detail_order_total)
    private TextView mOrderTotal;

    @ViewInject(R.id.tv_order_detail_order_total_bottom)
    private TextView mOrderTotalBottom;

    @ViewInject(R.id.tv_order_detail_order_fee_top)
    private TextView mOrderFee;

    @ViewInject(R.id.tv_order_detail_order_fee_bottom)
    private TextView mFeeBottom;

    @ViewInject(R.id.tv_order_detail_order_receive_name)
    private TextView mReceiveName;

    @ViewInject(R.id.tv_order_detail_order_receive_address)
    private TextView mReceiveAddress;

    @ViewInject(R.id.tv_order_detail_receive_phone)
    private TextView mReceivePhone;

    @ViewInject(R.id.tv_order_detail_order_no)
    private TextView mOrderNo;

    @ViewInject(R.id.tv_order_detail_receive_time)
    private TextView mReceiveTime;

    @ViewInject(R.id.tv_order_detail_order_complete_time)
    private TextView mComplete;

    @ViewInject(R.id.tv_order_detail_order_update_time)
    private TextView mUpdateTime;

    @ViewInject(R.id.tv_order_detail_order_pay_time)
    private TextView mPayTime;

    @ViewInject(R.id.tv_order_detail_delivery_time)
    private TextView mDeliveryTime;

    @ViewInject(R.id.btn_order_detail_phone)
    private Button mBtn_Phone;

    @ViewInject(R.id.btn_order_detail_sms)
    private Button mBtn_sms;

    @ViewInject(R.id.btn_order_detail_im)
    private Button mBtn_im;

    @ViewInject(R.id.btn_order_detail_pay)
    private Button mBtn_pay;

    @ViewInject(R.id.btn_order_detail_cancel)
    private Button mBtn_cancel;

    @ViewInject(R.id.tv_order_detail_seller_name)
    private TextView mSellerName;

    @ViewInject(R.id.tv_order_detail_shop_name)
    private TextView mShopName;

    @ViewInject(R.id.head_title_left)
    private ImageView mTitleBack;
    @ViewInject(R.id.main_head_title)
    private TextView mtitletxt;

    @ViewInject(R.id.rlt_order_detail_shop)
    private LinearLayout mRlt_order_detail_shop;


    /**
     * Order item id from the "itemId" extra; -1 means none was passed, and onCreate then sends no
     * request, so order stays null.
     */
    private int itemId = -1;

    @ViewInject(R.id.lsv_products)
    private ListView orderProducts;

    private OrderDetailProductsAdapter productsAdapter;
    /**
     * Set only in requestData's success callback and null until then, which is why onClick checks
     * it before each action; orderOperate relies on its callers doing that check.
     */
    private OrderDetail order;
    /**
     * Replaced by each showPayWayDialog call; the option listeners dismiss whichever dialog this
     * field holds at the time.
     */
    private Dialog mPayDialog;



    /**
     * Built in the WEIXIN payment callback from the server's prepay data, then signed there before
     * it is sent.
     */
    PayReq weixinReq;
    /**
     * Created when the activity instance is constructed; orderOperate registers the app id on it
     * just before each send.
     */
    final IWXAPI weixinApi= WXAPIFactory.createWXAPI(this, null);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);



        // Must run after setContentView and before the listener calls below, because the annotated
        // fields stay null until xUtils injects them from the inflated layout.
        ViewUtils.inject(this);
        mBtn_Phone.setOnClickListener(this);
        mBtn_sms.setOnClickListener(this);
        mBtn_im.setOnClickListener(this);
        mBtn_cancel.setOnClickListener(this);
        mBtn_pay.setOnClickListener(this);
        mRlt_order_detail_shop.setOnClickListener(this);

        //注册返回方法
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtitletxt.setText("订单详情");

        itemId = getIntent().getIntExtra("itemId", -1);
        // An id of zero or less, including the -1 default, skips the request, so the screen keeps
        // the layout's text and no order action works.
        if (itemId > 0) {
            requestData(itemId);
        }

    }


    /**
     * 订单操作请求，支付独立请求
     */
    private void orderOperate(final String type, final Payway payway) {

        // Posts the action type ("pay", "receive" or "close") for order.itemid, so order must be
        // non-null. pay_type is added only when a payway is given, from payway.toString(). For
        // example, "pay" with ALIPAY sends token, action=pay, itemid and pay_type to
        // PostOrderStatusService.
        Map<String, String> dataMaps = new HashMap<String, String>();
        dataMaps.put("token", GlobleCache.getInst().getToken());
        dataMaps.put("action", type);
        dataMaps.put("itemid", "" + order.itemid);
        if(payway!=null) {
            dataMaps.put("pay_type",payway.toString());
        }


        // A new RestAdapter is built on each call with the Gson converter from GsonUtils. Retrofit
        // delivers these Callback methods asynchronously on Android's main thread, which is why
        // the callbacks below update views directly.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://api.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();

        // Only a WEIXIN payment uses the separate service, whose response type OrderStatusWeixinDo
        // carries the prepay fields. ALIPAY payment, receive and close all go through
        // PostOrderStatusService.
        if(type.equals("pay") && payway==Payway.WEIXIN){
            PostOrderStatusWeixinService service = restAdapter.create(PostOrderStatusWeixinService.class);
            service.postOrderStatus(dataMaps,new Callback<OrderStatusWeixinDo>() {
                @Override
                public void success(OrderStatusWeixinDo orderStatusDo, Response response) {

                    // A result of 1 marks success; any other value shows the server's error text
                    // as a toast.
                    if(orderStatusDo.result==1){

                        if (type.equals("pay") && payway==Payway.WEIXIN) {
                            OrderStatusWeixin weixinResponse = orderStatusDo.data;

                            // Copies the server's prepay fields into a fresh PayReq, overwriting
                            // the field on each payment attempt.
                            weixinReq = new PayReq();
                            weixinReq.appId=weixinResponse.info.appid;
                            weixinReq.partnerId=weixinResponse.info.partnerid;
                            weixinReq.prepayId=weixinResponse.info.prepay_id;
                            weixinReq.packageValue=weixinResponse.info.package_string;
                            weixinReq.nonceStr= weixinResponse.info.noncestr;
                            weixinReq.timeStamp=weixinResponse.info.timestamp;

                            // The sign parameters are listed in ascending key order, appid through
                            // timestamp, with the values just copied into the request.
                            // GenAppSign's result becomes weixinReq.sign.
                            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                            signParams.add(new BasicNameValuePair("appid", weixinReq.appId));
                            signParams.add(new BasicNameValuePair("noncestr", weixinReq.nonceStr));
                            signParams.add(new BasicNameValuePair("package", weixinReq.packageValue));
                            signParams.add(new BasicNameValuePair("partnerid", weixinReq.partnerId));
                            signParams.add(new BasicNameValuePair("prepayid", weixinReq.prepayId));
                            signParams.add(new BasicNameValuePair("timestamp", weixinReq.timeStamp));

                            weixinReq.sign =  GenAppSign.genAppSign(signParams);


                            // The app is registered on every payment attempt, right before
                            // sendReq.
                            weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
                            weixinApi.sendReq(weixinReq);

                        }

                    }else{
                        showShortToast(orderStatusDo.error);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network or conversion failure shows only the RetrofitError message, and
                    // the request is not retried.
                    showShortToast(error.getMessage());
                }
            });
        }else {


            PostOrderStatusService service = restAdapter.create(PostOrderStatusService.class);
            service.postOrderStatus(dataMaps, new Callback<OrderStatusDo>() {
                @Override
                public void success(OrderStatusDo orderStatusDo, Response response) {


                    // Same success rule as the WEIXIN branch: result 1 proceeds, and any other
                    // result toasts the server error.
                    if (orderStatusDo.result == 1) {

                        // A successful "pay" with a payway other than ALIPAY does nothing here.
                        // WEIXIN never reaches this branch because it was routed above.
                        if (type.equals("pay")) {
                            //支付宝支付请求
                            if (payway == Payway.ALIPAY) {
                                // AliPay receives the order info string, item ids and amount from
                                // the response data and launches the payment with this activity as
                                // context.
                                AliPay aliPay = new AliPay(OrderDetailActivity.this, orderStatusDo.data.info, orderStatusDo.data.itemids, orderStatusDo.data.ordermoney, true);
                                aliPay.pay();
                            }
                        } else if (type.equals("receive")) {
                            Toast.makeText(OrderDetailActivity.this, "操作完成", Toast.LENGTH_LONG).show();
                            mOrderStatus.setText(getString(R.string.order_detail_status_success));
                            // Setting order.status to 4 makes the next tap on the pay button open
                            // OrderComment instead of sending "receive" again. switchButton(4)
                            // then relabels that button.
                            order.status = 4;
                            switchButton(4);
                        } else if (type.equals("close")) {
                            Toast.makeText(OrderDetailActivity.this, "操作完成", Toast.LENGTH_LONG).show();
                            mOrderStatus.setText(getString(R.string.order_detail_close_order_seller));
                            // switchButton(8) hides both action buttons, while order.status keeps
                            // its old value.
                            switchButton(8);
                        }

                    } else {
                        showShortToast(orderStatusDo.error);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    showShortToast(error.getMessage());
                }
            });
        }

    }


    private void initDataView(OrderDetail item){


        // Fills every label from item and converts non-text fields with +"" so that setText gets
        // text. For example, with money 12.5 the top total reads the order_detail_total string
        // followed by "￥12.5", and the bottom one just "￥12.5".
        mOrderStatus.setText(item.dstatus);
        mOrderTotal.setText(getString(R.string.order_detail_total)+"￥"+item.money);
        mOrderTotalBottom.setText("￥"+item.money);
        mOrderFee.setText(getString(R.string.order_detail_fee)+"￥"+item.fee);
        mFeeBottom.setText("￥"+item.fee);
        mReceiveName.setText(item.buyer_name);
        mReceivePhone.setText(item.buyer_mobile);
        mReceiveAddress.setText(item.buyer_address);
        mShopName.setText(item.sellcom);
        mOrderNo.setText(item.orderid+"");
        mComplete.setText(item.adddate+"");
        mUpdateTime.setText(item.updatedate+"");
        mPayTime.setText(item.paydate+"");
        mDeliveryTime.setText(item.send_time+"");
        mReceiveTime.setText(item.receivedate+"");
        mSellerName.setText(item.sellname);

        // The adapter is replaced every time the data is shown.
        productsAdapter=new OrderDetailProductsAdapter(this,item.items);
        orderProducts.setAdapter(productsAdapter);
        orderProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(OrderDetailActivity.this,ProductDetailActivity.class);
                // The click reads the order field rather than item. requestData assigns order
                // before calling initDataView, so both point to the same object and position
                // indexes the same items list.
                intent.putExtra("product_id",String.valueOf(((OrderDetail)order).items.get(position).mallid));
                startActivity(intent);
            }
        });

        // The status decides which of the pay and cancel buttons appear and what the pay button
        // says.
        switchButton(item.status);


    }


    /**
     * 状态栏显示按钮
     *
     * @param orderStatus
     */
    private void switchButton(int orderStatus) {
        // Cases 0 and 1 only set and show buttons and never hide them. Cases 3 and 4 reuse the pay
        // button for receive and comment, and 5 through 8 hide both buttons. Any other value, such
        // as 2, leaves the buttons as they were.
        CLog.d(TAG,orderStatus+"");
        switch (orderStatus) {
            case 0:
//              已取消
                //取消订单
                mBtn_cancel.setText(getString(R.string.order_detail_status_cancel));
                mBtn_cancel.setVisibility(View.VISIBLE);
                break;
            case 1:
//              待付款
                //取消订单  付款
                mBtn_cancel.setText(getString(R.string.order_detail_status_cancel));
                mBtn_cancel.setVisibility(View.VISIBLE);
                mBtn_pay.setText(getString(R.string.order_detail_status_pay));
                mBtn_pay.setVisibility(View.VISIBLE);
                break;
            case 3:
//              已发货
                //确认收货
                mBtn_pay.setText(getString(R.string.order_detail_status_receive));
                mBtn_pay.setVisibility(View.VISIBLE);
                mBtn_cancel.setVisibility(View.GONE);

                break;
            case 4:
//              已收货
                //修改评论
                mBtn_pay.setText(getString(R.string.order_detail_status_comment));
                mBtn_pay.setVisibility(View.VISIBLE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 5:
//              已评论
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 6:
//              已退款
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 7:
//              确认锁定
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
            case 8:
//              卖家关闭
                mBtn_pay.setVisibility(View.GONE);
                mBtn_cancel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts token and itemid to PostOrderDetailsService. On result 1 it stores the order before
     * drawing it, so the handlers in initDataView and onClick can read it. Errors and failures
     * only show a toast and leave order null.
     */
    private void requestData(int itemId) {


        Map<String, String> data = new HashMap<String, String>();
        data.put("token", GlobleCache.getInst().getToken());
        data.put("itemid", "" + itemId);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://api.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();

        PostOrderDetailsService service = restAdapter.create(PostOrderDetailsService.class);
        service.getOrderDetail(data,new Callback<OrderDetailsDo>() {
            @Override
            public void success(OrderDetailsDo orderDetailsDo, Response response) {

                if(orderDetailsDo.result==1){
                    order=orderDetailsDo.data;
                    initDataView(orderDetailsDo.data);
                }else{
                    showShortToast(orderDetailsDo.error);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(error.getMessage());
            }
        });

    }


    @Override
    public void onClick(View v) {


        // Dispatches on the view id. Every action needs order loaded; before that, only the phone
        // and SMS buttons respond, and they only show a toast.
        switch (v.getId()) {
            case R.id.rlt_order_detail_shop:
                if(order!=null) {
                    Intent itShop = new Intent(this, YhShangChengOne.class);
                    Bundle mBundleShop = new Bundle();
                    mBundleShop.putInt("userid", order.sellid);
                    itShop.putExtras(mBundleShop);
                    startActivity(itShop);
                }
                break;

            case R.id.btn_order_detail_phone:
                // 发电话


                if (order!=null && order.sellmob!=null && !order.sellmob.equals("")) {

                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // needs the CALL_PHONE permission. An empty or missing sellmob shows a toast
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.sellmob));
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"卖家没有留下电话",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_order_detail_sms:


                if (order!=null && order.sellmob!=null && !order.sellmob.equals("")) {


                    // ACTION_SENDTO with a "smsto:" URI opens a messaging app addressed to
                    // sellmob, with an empty body.
                    Uri uri = Uri.parse("smsto:"+order.sellmob);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"卖家没有留下电话",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_order_detail_im:
                HXApi hxApi = glApplication.getHxApi();
                // Chat opens only when order is loaded and HXApi reports a logged-in state;
                // otherwise the tap does nothing.
                if (order!=null && hxApi.getLogState()) {
                    //有聊天意向的启动对此商品聊天的API

                    Intent it = new Intent(this, ChatActivity.class);
                    Bundle mBundle = new Bundle();
                    // sellid is passed as the chat userId in String form, with sellname as the
                    // display name.
                    mBundle.putString("userId", order.sellid + "");
                    mBundle.putString("userName", order.sellname);
                    it.putExtras(mBundle);
                    startActivity(it);

                }
                break;
            case R.id.btn_order_detail_cancel:
                //取消订单
                if(order!=null){
                    orderOperate("close",null);
                }
                break;
            case R.id.btn_order_detail_pay:
                //付款
                if(order!=null) {

                    // The pay button's meaning follows order.status: 1 opens the payment choice, 3
                    // confirms receipt, and 4 opens the comment screen. These are separate ifs,
                    // but "receive" changes the status only in its later callback, so one tap
                    // triggers one action.
                    if(order.status==1){
                        showPayWayDialog();
                    }

                    if(order.status==3){
                            orderOperate("receive",null);
                    }

                    if(order.status==4){
                            //评论
                            Intent intjump = new Intent(this, OrderComment.class);
                            // OrderComment receives the order's itemid under the "itemid" key.
                            intjump.putExtra("itemid", order.itemid);
                            startActivity(intjump);
                    }
                }
                break;

        }
    }

    private void showPayWayDialog(){
        mPayDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because an AlertDialog builds its own content when it
        // is first shown, which would replace a layout set earlier.
        mPayDialog.show();

        Window window = mPayDialog.getWindow();
        // The dialog sits at the bottom of the screen and is widened below to the full display
        // width in pixels.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_pay_way);

        /*
        * 获取屏幕对象
        */
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes(); //获取对话框当前的参数值
        params.width = display.getWidth(); //宽度为屏幕宽度
        window.setAttributes(params);
        LinearLayout alipayBtn = (LinearLayout) window.findViewById(R.id.ll_btn1);
        LinearLayout weixinBtn = (LinearLayout) window.findViewById(R.id.ll_btn2);
        LinearLayout cancleBtn = (LinearLayout) window.findViewById(R.id.ll_cancle);
        alipayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option starts its request and then dismisses the dialog; the outcome
                // arrives later through orderOperate's callbacks.
                orderOperate("pay",Payway.ALIPAY);
                mPayDialog.dismiss();
            }
        });

        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderOperate("pay",Payway.WEIXIN);
                mPayDialog.dismiss();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog, and no request is sent.
                mPayDialog.dismiss();
            }
        });
    }




}
