/*
 * Shows an order confirmation screen for the cart products passed in the launching intent, where
 * the buyer can change item counts and pick a delivery address and a payment method before the
 * order is submitted and handed to a payment flow. onCreate reads the products and builds one row
 * per product, each backed by an ItemMallHolder whose number and price feed updateTotalPrice. The
 * delivery address comes from requestAddressData or from the address screens through
 * onActivityResult, and its id in mAddItemid gates submission. orderSubmit posts every holder as
 * indexed form fields, and its callback starts either AliPay or a Weixin PayReq depending on
 * payWay. Once a payment has been started, itemids is set, and the next onResume opens the order
 * status screen and closes this one.
 */
package com.ixmenia.kuaibu.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.activities.address.AddressAddAndEditActivity;
import com.ixmenia.kuaibu.activities.address.AddressManagerActivity;
import com.ixmenia.kuaibu.managers.AliPay;
import com.ixmenia.kuaibu.models.address.AddressResponse;
import com.ixmenia.kuaibu.models.cart.CartCompany;
import com.ixmenia.kuaibu.models.cart.CartProduct;
import com.ixmenia.kuaibu.models.enums.OrderStatusType;
import com.ixmenia.kuaibu.models.enums.Payway;
import com.ixmenia.kuaibu.network.AddressRequest;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.order.OrderSubmitAlipayResponse;
import com.ixmenia.kuaibu.network.model.order.OrderSubmitRequest;
import com.ixmenia.kuaibu.network.model.order.OrderSubmitWeixin;
import com.ixmenia.kuaibu.views.CustomDialog;
import com.ixmenia.kuaibu.wxapi.GenAppSign;

import in.srain.cube.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderActivity extends BaseActivity{

    private static final String TAG = OrderActivity.class.getSimpleName();

    /**
     * The annotated view fields are filled by ViewUtils.inject in onCreate, so none of them may be
     * read before that call.
     */
    @ViewInject(R.id.address_layout)
    LinearLayout mAddressLayout;

    @ViewInject(R.id.customer_name)
    TextView mCustomerName;
    @ViewInject(R.id.customer_phone)
    TextView mCustomerPhone;
    @ViewInject(R.id.customer_address)
    TextView mCustomerAddress;

    @ViewInject(R.id.order_products)
    LinearLayout mOrderProducts;
    @ViewInject(R.id.order_total)
    TextView totalText;

    /**
     * Sellers from the launching intent, each with its cartlist of products; setOrderProductView
     * iterates it directly, so the intent must carry the "products" extra.
     */
    private ArrayList<CartCompany> orderProducts;

    /**
     * Sum of number times price over all holders, rewritten by every updateTotalPrice call.
     */
    private float orderTotal;

    @ViewInject(R.id.order_submit)
    Button mOrderSubmit;
    /**
     * Starts as ALIPAY and is changed only by the two payment row click handlers; it chooses the
     * pay_type value, the response class and the branch taken in the submit callback.
     */
    private Payway payWay = Payway.ALIPAY;
    @ViewInject(R.id.iv_alipay)
    ImageView alipayImage;
    @ViewInject(R.id.iv_weixin)
    ImageView weixinImage;

    private CustomDialog dialog;

    /**
     * 0 means no address is known yet; checkSubmit refuses to submit until it is positive.
     */
    private int mAddItemid = 0; // 收货地址Id
    /**
     * One holder per product row, in the order the rows are built; each row's add and minus
     * buttons carry the row's index into this list as their tag.
     */
    private List<ItemMallHolder> mItemMallHolders;
    /**
     * Copied unchanged from the "source" extra into the "from" field of the submit request.
     */
    private String paySource;
    PayReq weixinReq;
    /**
     * Stays null until a submit succeeds; onResume treats a non-null value as the sign that
     * payment was started and leaves the screen.
     */
    private List<Integer> itemids = null;;
    /**
     * Created along with the activity instance and released in onDestroy; registerApp is only
     * called just before a payment request is sent.
     */
    final IWXAPI weixinApi = WXAPIFactory.createWXAPI(this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order);
        // Must run right after setContentView and before any injected view field or @OnClick
        // handler is used.
        ViewUtils.inject(this);

        mAddItemid = 0;
        // The products must be read before setOrderProductView builds rows from them; the address
        // request is asynchronous, so mAddItemid can still be 0 when the screen first shows.
        paySource = getIntent().getStringExtra("source");
        orderProducts = getIntent().getParcelableArrayListExtra("products");
        setTitle();
        setOrderProductView();
        controlView();
        requestAddressData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        weixinApi.unregisterApp();
    }

    private void controlView() {
        mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManagerActivity.startOrder(OrderActivity.this);
            }
        });

        mOrderSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSubmit()) {
                    // Disabled before the request so a second tap cannot send a duplicate order;
                    // onFailure turns it back on.
                    mOrderSubmit.setClickable(false);
                    orderSubmit();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 with result 100 is the address picker's reply carrying the chosen address fields;
        // code 1 with RESULT_OK is the return from toAddress. An itemid of 0 here falls back to
        // reloading the first saved address.
        if (requestCode == 0 && resultCode == 100){
            mAddItemid = data.getIntExtra("itemid", 0);
            mCustomerName.setText(data.getStringExtra("truename"));
            mCustomerAddress.setText(data.getStringExtra("address"));
            mCustomerPhone.setText(data.getStringExtra("mobile"));
            if (mAddItemid == 0) {
                requestAddressData();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            requestAddressData();
        }
    }

    @OnClick(R.id.rl_alipay)
    public void rlAlipayLayoutClick(View w){
        // Only payWay and the two check marks change; the choice is read later by orderSubmit and
        // again in its callback.
        payWay = Payway.ALIPAY;
        alipayImage.setImageResource(R.drawable.pay_select);
        weixinImage.setImageResource(R.drawable.pay_select_un);
    }

    @OnClick(R.id.rl_weixin)
    public void rlWeiXinLayoutClick(View w){
        payWay = Payway.WEIXIN;
        alipayImage.setImageResource(R.drawable.pay_select_un);
        weixinImage.setImageResource(R.drawable.pay_select);
    }

    private void setOrderProductView() {
        // Rebuilt from scratch, so index i in this list is the i-th product across all sellers, in
        // the order they appear.
        mItemMallHolders = new ArrayList<ItemMallHolder>();
        for (CartCompany productItem : orderProducts) {
            View productView = getLayoutInflater().inflate(R.layout.item_order_product_title, null);
            TextView productTitle = (TextView)productView.findViewById(R.id.order_product_title);
            productTitle.setText(productItem.sellname);

            LinearLayout itemOrderMallLayout = (LinearLayout)productView.findViewById(R.id.item_order_malls);
            for (CartProduct mallItem : productItem.cartlist) {
                View mallView = getLayoutInflater().inflate(R.layout.item_order_product, null);
                ItemMallHolder mallHolder = new ItemMallHolder();
                NetworkImageView mallImage = (NetworkImageView)mallView.findViewById(R.id.order_image);
                TextView mallTitle = (TextView)mallView.findViewById(R.id.order_title);
                TextView mallCategory = (TextView)mallView.findViewById(R.id.order_category);
                TextView mallPrice = (TextView)mallView.findViewById(R.id.order_price);
                mallHolder.mallNumber = (TextView)mallView.findViewById(R.id.order_number);
                mallHolder.mallCount = (EditText)mallView.findViewById(R.id.number_edit);
                mallHolder.mallCountAdd = (TextView)mallView.findViewById(R.id.number_add);
                mallHolder.mallCountDel = (TextView)mallView.findViewById(R.id.number_del);
                mallHolder.mallMessage = (EditText)mallView.findViewById(R.id.order_message);

                NetImageHelper.setImageUrl(mallImage, mallItem.thumb,
                        R.drawable.error, R.drawable.error);
                mallTitle.setText(mallItem.skuname);
                mallCategory.setText(mallItem.title);
                mallPrice.setText("￥" + mallItem.price);
                mallHolder.mallNumber.setText("x" + mallItem.number);
                mallHolder.mallCount.setText("" + mallItem.number);
                mallHolder.mallCount.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The holder keeps numeric copies of count and price; the total and the submit
                // read these rather than the text fields.
                mallHolder.number = Integer.valueOf(mallItem.number);
                mallHolder.price = Float.valueOf(mallItem.price);
                mallHolder.itemid = mallItem.itemid;
                mallHolder.skuid = mallItem.skuid;
                // The seller id comes from the enclosing CartCompany, so every product row carries
                // its seller for the submit's sellid field.
                mallHolder.sellid = productItem.userid;
                mallHolder.mallCount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A typed count is what the total and the order use; an empty field or 0
                        // keeps the last count, and the plus button's cap of 999999 holds here too.
                        String text = s.toString();
                        // The length tests run before Integer.valueOf, so the parse never sees an
                        // empty string, and six digits at most stay well inside int range.
                        if (text.length() > 0 && text.length() <= 6 && Integer.valueOf(text) > 0) {
                            mallHolder.number = Integer.valueOf(text);
                            mallHolder.mallNumber.setText("x" + mallHolder.number);
                            updateTotalPrice();
                        }
                    }
                });
                // The list size before the add at the end of this loop body equals the index this
                // holder will get, so the tag finds it later; for example, the third row built
                // gets tag 2.
                mallHolder.mallCountAdd.setTag(mItemMallHolders.size());
                mallHolder.mallCountDel.setTag(mItemMallHolders.size());

                mallHolder.mallCountAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        ItemMallHolder itemMallHolder = mItemMallHolders.get(position);
                        String text = itemMallHolder.mallCount.getText().toString();
                        // The field's text wins over the stored number, so a typed value the
                        // watcher ignored, such as 0, is what gets incremented, giving 1; an empty
                        // field falls back to the stored number. From 999999 the count becomes
                        // 1000000 and is rejected.
                        int count = text.length() == 0 ? itemMallHolder.number : Integer.valueOf(text);
                        ++count;
                        if(count > 0 && count <= 999999) {
                            // setText also fires this row's watcher, which stores the same count
                            // and refreshes the total, so the total is computed twice with the
                            // same result.
                            itemMallHolder.mallCount.setText("" + count);
                            itemMallHolder.mallNumber.setText("x" + count);
                            mItemMallHolders.get(position).number = count;
                            updateTotalPrice();
                        }
                    }
                });

                mallHolder.mallCountDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        ItemMallHolder itemMallHolder = mItemMallHolders.get(position);
                        String text = itemMallHolder.mallCount.getText().toString();
                        int count = text.length() == 0 ? itemMallHolder.number : Integer.valueOf(text);
                        --count;
                        // Stops at 1: from 1 the count becomes 0 and nothing changes, so this
                        // button cannot bring a row to zero.
                        if(count > 0){
                            itemMallHolder.mallCount.setText("" + count);
                            itemMallHolder.mallNumber.setText("x" + count);
                            mItemMallHolders.get(position).number = count;
                            updateTotalPrice();
                        }
                    }
                });

                itemOrderMallLayout.addView(mallView);
                mItemMallHolders.add(mallHolder);
            }
            mOrderProducts.addView(productView);
        }

        // Gives the initial total from the cart counts before any edit.
        updateTotalPrice();
    }

    private void updateTotalPrice() {
        float total = 0f;
        for (ItemMallHolder holder : mItemMallHolders) {
            // For example, 2 at 12.5 plus 1 at 3.0 gives 28.0, shown as "¥ 28.00".
            total += holder.number * holder.price;
        }
        orderTotal = total;

        totalText.setText("¥ " + String.format("%.2f", total));
    }

    private boolean checkSubmit() {
        boolean isOk = true;
        // Only the address is checked here; counts are kept at 1 or more by the row handlers once
        // edited.
        if (mAddItemid <= 0) {
            showShortToast("请添加收货地址");
            isOk = false;
        }
        return isOk;
    }

    private void orderSubmit() {
        Map<String, String> dataMaps = new HashMap<String, String>();
        dataMaps.put("from", paySource);
        dataMaps.put("add_itemid", "" + mAddItemid);
        dataMaps.put("pay_type", payWay.toString());
        // Keys use indexed bracket names, such as rslist[0][itemid] and rslist[0][number], one set
        // per holder in list order; note is the row's trimmed message text.
        for(int i = 0; i < mItemMallHolders.size(); i++) {
            dataMaps.put("rslist[" + i + "][itemid]", "" + mItemMallHolders.get(i).itemid);
            dataMaps.put("rslist[" + i + "][number]", "" + mItemMallHolders.get(i).number);
            dataMaps.put("rslist[" + i + "][skuid]", "" + mItemMallHolders.get(i).skuid);
            dataMaps.put("rslist[" + i + "][note]", mItemMallHolders.get(i).mallMessage.getText().toString().trim());
            dataMaps.put("rslist[" + i + "][sellid]", "" + mItemMallHolders.get(i).sellid);
        }
        OrderSubmitRequest submitRequest = new OrderSubmitRequest(dataMaps);
        // The response class must match payWay, because onSuccess checks payWay again to decide
        // which class to cast the result to.
        Class payClass = OrderSubmitAlipayResponse.class;
        if (payWay == Payway.WEIXIN) {
            payClass = OrderSubmitWeixin.class;
        }
        HttpHelper.request(submitRequest, payClass, new HttpHelper.Callback() {

            @Override
            public void onSuccess(Object result) {
                if (payWay == Payway.ALIPAY) {
                    OrderSubmitAlipayResponse response = (OrderSubmitAlipayResponse)result;
                    // Set before pay() so that when the buyer comes back, onResume finds it
                    // non-null and leaves; only the first returned item id is passed to AliPay,
                    // along with the server's info string and amount.
                    itemids = response.itemids;
                    AliPay aliPay = new AliPay(OrderActivity.this, response.info,
                            response.itemids.get(0), response.ordermoney, true);
                    aliPay.pay();
                } else {
                    OrderSubmitWeixin response = (OrderSubmitWeixin)result;
                    weixinReq = new PayReq();
                    weixinReq.appId = response.info.appid;
                    weixinReq.partnerId = response.info.partnerid;
                    weixinReq.prepayId = response.info.prepay_id;
                    weixinReq.packageValue = response.info.package_string;
                    weixinReq.nonceStr = response.info.noncestr;
                    weixinReq.timeStamp = response.info.timestamp;

                    // Keys are added in ascending alphabetical order (appid, noncestr, package,
                    // partnerid, prepayid, timestamp), and GenAppSign receives the list in that
                    // order.
                    List<NameValuePair> signParams = new LinkedList<NameValuePair>();
                    signParams.add(new BasicNameValuePair("appid", weixinReq.appId));
                    signParams.add(new BasicNameValuePair("noncestr", weixinReq.nonceStr));
                    signParams.add(new BasicNameValuePair("package", weixinReq.packageValue));
                    signParams.add(new BasicNameValuePair("partnerid", weixinReq.partnerId));
                    signParams.add(new BasicNameValuePair("prepayid", weixinReq.prepayId));
                    signParams.add(new BasicNameValuePair("timestamp", weixinReq.timeStamp));

                    weixinReq.sign = GenAppSign.genAppSign(signParams);

                    // Registration happens right before sendReq; onDestroy undoes it.
                    weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
                    weixinApi.sendReq(weixinReq);
                    // Set right after the request is sent, so the onResume that follows the return
                    // from payment leaves the screen.
                    itemids = response.itemids;
                }

                // After any successful submit the button stays off with the disabled style, so the
                // same order cannot be sent twice from this screen.
                mOrderSubmit.setClickable(false);
                mOrderSubmit.setBackground(getResources().getDrawable(R.drawable.lose_button_style));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Re-enables the button that was disabled on click so the buyer can retry; the
                // server message is shown as is.
                mOrderSubmit.setClickable(true);
                Toast.makeText(OrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                CLog.e(TAG, msg);
            }
        });
    }

    private void setTitle(){
        TextView titleTxt = (TextView)findViewById(R.id.main_head_title);
        TextView headRight = (TextView)findViewById(R.id.head_title_right);
        headRight.setVisibility(View.GONE);
        titleTxt.setText(getResources().getString((R.string.affirm_order_title)));
        // The left header button just closes the screen without submitting.
        findViewById(R.id.head_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void toDialog(){
        // The dialog is built once and kept; later calls only show it again, so its listeners are
        // attached a single time.
        if(dialog == null) {
            dialog = new CustomDialog(this, R.style.dialog_transparent);
            View view = LayoutInflater.from(this).inflate(R.layout.dd_dialog_address, null);
            dialog.setView(view);
            dialog.show();
            TextView add = (TextView) view.findViewById(R.id.dialog_add_address);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add-address screen with request code 1, which onActivityResult
                    // answers by reloading the address list.
                    toAddress();
                    dialog.dismiss();
                }
            });

            TextView back = (TextView) view.findViewById(R.id.dialog_add_address_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else {
            dialog.show();
        }
    }

    private void toAddress(){
        Intent intent = new Intent(this, AddressAddAndEditActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null itemids means a submit succeeded and payment was handed off; on return,
        // whatever the payment outcome, the buyer goes to the order status screen with the PAY
        // status type and this screen closes.
        if (itemids != null) {
            CLog.d(TAG, "取消订单");
            OrderStatusManager.start(this,"buyer", OrderStatusType.PAY.toString());
            finish();
        }
    }

    private void requestAddressData(){
        // Fetches the saved address list; the first entry becomes the delivery address, and an
        // empty list opens the add-address dialog.
        AddressRequest request = new AddressRequest(null);
        HttpHelper.request(request, AddressResponse.class, new HttpHelper.Callback() {
            @Override
            public void onSuccess(Object result) {
                AddressResponse response = (AddressResponse)result;
                if(response.rslist.size() > 0){
                    mAddItemid = response.rslist.get(0).itemid;
                    mCustomerName.setText(response.rslist.get(0).truename);
                    // Area and address are joined with no separator; for example, area "X" and
                    // address "Y" show as "XY".
                    mCustomerAddress.setText(response.rslist.get(0).area + response.rslist.get(0).address);
                    mCustomerPhone.setText(response.rslist.get(0).mobile);
                }else{
                    //重新添加
                    toDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // mAddItemid is left as it was, so with no address yet checkSubmit keeps blocking
                // submission.
                Toast.makeText(OrderActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                CLog.e(TAG, msg);
            }
        });
    }

    @Override
    public void showShortToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * State for one product row: the ids sent with the order, the current count and unit price
     * used for the total, and the row's views.
     */
    private class ItemMallHolder {
        int itemid;
        int number;
        float price;
        int skuid;
        int sellid;
        int expressid;
        String fee;
        String fee_name;
        TextView mallNumber;
        EditText mallMessage;
        TextView mallCount;
        TextView mallCountAdd;
        TextView mallCountDel;
    }
}
