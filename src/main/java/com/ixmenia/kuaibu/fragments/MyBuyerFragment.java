/*
 * Drives the buyer's "mine" screen: a header with avatar and name, four order-status counters,
 * dots for new order and quote messages, and entries that open buyer activities or send a
 * logged-out user to login. onCreateView injects the annotated views, wires click handlers, reads
 * the cached user and configures the shared social share controller. onResume repaints everything
 * from the current login state each time the fragment becomes visible. It fetches order counts
 * over HTTP and quote counts from the local database. A receiver registered in onActivityCreated
 * and removed in onDestroy recounts quote messages whenever UPDATE_QUOTE_MESSAGE is broadcast.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.AboutActivity;
import com.ixmenia.kuaibu.activities.BuyerInfoManagerActivity;
import com.ixmenia.kuaibu.activities.BuyerWaitActivity;
import com.ixmenia.kuaibu.activities.MyCollectActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.address.AddressManagerActivity;
import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.activities.order.OrderStatusManager;
import com.ixmenia.kuaibu.activities.purchase.CaiGouManagerActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.managers.UpdateVersion;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.QuoteMessages;
import com.ixmenia.kuaibu.models.enums.OrderStatusType;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.order.OrderCountRequest;
import com.ixmenia.kuaibu.network.model.order.OrderCountResponse;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.UIHelper;
import com.ixmenia.kuaibu.views.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable entry shares the onClick below; the settings button uses its own listener that
 * builds a popup with logout, share and version-check items.
 */
public class MyBuyerFragment extends BaseFragment implements OnClickListener {

    /**
     * Broadcast action the quote receiver listens for; any sender of this action makes the
     * fragment recount stored quote messages and update messageDot.
     */
    public static final String UPDATE_QUOTE_MESSAGE = "com.ixmenia.kuaibu.UPDATE_QUOTE_MESSAGE";

    private static final String TAG = MyBuyerFragment.class.getSimpleName();
    private RelativeLayout myBuyerSwitchLayout;
    private RelativeLayout buyerLoginLayout;
    private TextView buyerUsernameText;
    private ImageView buyerAvatarView;
    /**
     * Cached login user, reloaded in initData and onResume and null while logged out; it is passed
     * in serialized form to the purchase manager activity.
     */
    private User userInfo;
    private RelativeLayout header;
    /**
     * Created in shareView, but only registered on mController when the share item in the popup is
     * tapped.
     */
    private SocializeListeners.SnsPostListener mSnsPostListener;
    private TextView mTvShare;
    private TextView mTvExit;
    private RelativeLayout mRlSetting;
    private TextView mTvVersion;
    private PopupWindow mPopupWindow;

    private TextView orderPay;
    private TextView orderSend;
    private TextView orderReceive;
    private TextView orderRefund;
    /**
     * ViewInject fields are filled by ViewUtils.inject in onCreateView, so they stay null until
     * that call and initView must run after it.
     */
    @ViewInject(R.id.ll_order_pay)
    LinearLayout orderPayLay;
    @ViewInject(R.id.ll_order_send)
    LinearLayout orderSendLay;
    @ViewInject(R.id.ll_order_receive)
    LinearLayout orderReceiveLay;
    @ViewInject(R.id.ll_order_refund)
    LinearLayout orderRefundLay;
    @ViewInject(R.id.order_message_cont)
    ImageView orderMessageDot;

    /**
     * Shown only while the local database holds at least one quote message (see
     * updateQuoteMessageCount).
     */
    @ViewInject(R.id.quote_message_cont)
    ImageView messageDot;//有报价通知

    /**
     * One share service, configured once in shareView and reused by the popup's share item and by
     * mSnsPostListener.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private UpdateQuoteMessageReceiver quoteMessageReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params declared on the layout's root element
        // are not applied from the container.
        View rootView = inflater.inflate(R.layout.fragment_my_buyer, null);
        // Must run before initView, which calls setVisibility and setOnClickListener on injected
        // fields.
        ViewUtils.inject(this, rootView);
        initView(rootView);
        controlView(rootView);
        initData();

        shareView();
        return rootView;
    }

    private void initView(View rootView) {
        myBuyerSwitchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_buyer);
        header = (RelativeLayout) rootView.findViewById(R.id.rl_my_buyer_header);
        buyerLoginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buyer_login);
        buyerAvatarView = (ImageView) rootView.findViewById(R.id.iv_buyer_avatar);
        buyerUsernameText = (TextView) rootView.findViewById(R.id.tv_buyer_username);
        orderPay = (TextView) rootView.findViewById(R.id.order_pay);
        orderSend = (TextView) rootView.findViewById(R.id.order_send);
        orderReceive = (TextView) rootView.findViewById(R.id.order_receive);
        orderRefund = (TextView) rootView.findViewById(R.id.order_refund);
        // Both dots start hidden; onResume decides their final state from the login state and the
        // counts.
        messageDot.setVisibility(View.GONE);
        orderMessageDot.setVisibility(View.GONE);
        orderPayLay.setOnClickListener(this);
        orderReceiveLay.setOnClickListener(this);
        orderSendLay.setOnClickListener(this);
        orderRefundLay.setOnClickListener(this);


    }

    private void controlView(View rootView) {
        myBuyerSwitchLayout.setOnClickListener(this);
        buyerLoginLayout.setOnClickListener(this);
        rootView.findViewById(R.id.ll_collect_manager).setOnClickListener(this);
        rootView.findViewById(R.id.ll_buy_manger).setOnClickListener(this);
        rootView.findViewById(R.id.ll_order_manger).setOnClickListener(this);
        rootView.findViewById(R.id.ll_userinfo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_address).setOnClickListener(this);
        rootView.findViewById(R.id.ll_about_us).setOnClickListener(this);
        rootView.findViewById(R.id.ll_coming).setOnClickListener(this);
        mRlSetting = (RelativeLayout) rootView.findViewById(R.id.rl_buyer_more_feature);
        // Each tap inflates a new popup view and PopupWindow, so mTvExit, mTvShare, mTvVersion and
        // mPopupWindow always refer to the most recently opened popup.
        mRlSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_user_setting, null);
                mTvExit = (TextView) popupView.findViewById(R.id.tv_myseller_exit);
                mTvShare = (TextView) popupView.findViewById(R.id.tv_myseller_share);
                mTvVersion = (TextView) popupView.findViewById(R.id.tv_myseller_version);
                // Width is 100 dp converted to pixels, height wraps the content, and the final
                // true makes the window focusable.
                mPopupWindow = new PopupWindow(popupView, UIHelper.dpToPxInt(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setFocusable(true);
                // The logout row is hidden when nobody is logged in; share and version remain.
                if (!glApplication.isLogin()) {
                    popupView.findViewById(R.id.rl_myseller_exit).setVisibility(View.GONE);
                }
                mTvExit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each item dismisses the popup first so it does not stay over the dialog,
                        // share board or update check it opens.
                        mPopupWindow.dismiss();
                        showExitDialog();
                    }
                });
                mTvShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        // The post listener is attached right before the share board opens so
                        // onComplete reports the result of this share.
                        mController.registerListener(mSnsPostListener);
                        mController.openShare(getActivity(), false);
                    }
                });
                mTvVersion.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        new UpdateVersion(getActivity()).checkUpdateVersion(true);
                    }
                });
                mPopupWindow.setOutsideTouchable(true);
                // A background drawable, even one wrapping a null bitmap, lets outside touches
                // dismiss the popup on platform versions that require a background for that.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                mPopupWindow.showAtLocation(mRlSetting, Gravity.TOP | Gravity.RIGHT, 20, 80);
                mPopupWindow.showAsDropDown(mRlSetting);
            }
        });
    }

    private void initData() {
        // Same rule as onResume: a user object only while logged in.
        if (glApplication.isLogin()) {
            userInfo = GlobleCache.getInst().getUser();
        } else
            userInfo = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glApplication.isLogin()) {
            userInfo = GlobleCache.getInst().getUser();
        } else
            userInfo = null;

        if (glApplication.isLogin()) {
            buyerUsernameText.setText(userInfo.truename);
            // Loading is asynchronous; the callback replaces the avatar with a rounded drawable
            // whose 1000 px corner radius rounds a typical avatar bitmap fully, with a margin of
            // 0.
            ImageLoader.getInstance().loadImage(userInfo.getAvatar(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only applies the image when the loaded URI is non-empty.
                    if (!TextUtils.isEmpty(imageUri))
                        buyerAvatarView.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(loadedImage, 1000, 0));
                }
            });
            // The user's thumb image, once loaded, becomes the header background.
            ImageLoader.getInstance().loadImage(userInfo.getThumb(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!TextUtils.isEmpty(imageUri)) {
                        header.setBackground(new BitmapDrawable(loadedImage));
                    }
                }
            });
            // Both counts are refreshed on every resume while logged in, so figures change after
            // returning from order or quote screens.
            updateOrderCount();
            updateQuoteMessageCount();
            int buyerOrderMessage = GlobleCache.getInst().getBuyerOrder();
            // The order dot follows the cached buyer order count. It starts GONE in initView.
            if (buyerOrderMessage > 0) {
                orderMessageDot.setVisibility(View.VISIBLE);
            } else {
                orderMessageDot.setVisibility(View.GONE);
            }
        } else {
            // Logged-out branch resets all user-specific content: default avatar, login prompt,
            // default header, a dash in each counter and both dots hidden, so nothing from a
            // previous session stays visible.
            buyerAvatarView.setImageResource(R.drawable.default_user_circle);
            buyerUsernameText.setText(R.string.click_login_text);
            header.setBackgroundResource(R.drawable.wodedianpu_backg);
            orderPay.setText("-");
            orderSend.setText("-");
            orderReceive.setText("-");
            orderRefund.setText("-");
            messageDot.setVisibility(View.GONE);
            orderMessageDot.setVisibility(View.GONE);
        }
    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static MyBuyerFragment getFragment() {
        MyBuyerFragment f = new MyBuyerFragment();

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check registers the receiver only once per fragment instance even if
        // onActivityCreated runs again.
        if (quoteMessageReceiver == null) {
            quoteMessageReceiver = new UpdateQuoteMessageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Priority only affects delivery order of ordered broadcasts; a normal broadcast
            // reaches every matching receiver.
            intentFilter.setPriority(1000);
            intentFilter.addAction(UPDATE_QUOTE_MESSAGE);
            getActivity().registerReceiver(quoteMessageReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(quoteMessageReceiver);
    }

    /**
     * Posts type=buyer and maps the response fields onto the tiles: s1 to pay, s2 to send, s3 to
     * receive and s5 to refund. On failure nothing changes, so the tiles keep their previous text,
     * for example the last counts or the dashes set while logged out.
     */
    private void updateOrderCount() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "buyer");
        XHttpRequest request = new OrderCountRequest(data);
        HttpHelper.request(request, OrderCountResponse.class, new HttpHelper.Callback<OrderCountResponse>() {
            @Override
            public void onSuccess(OrderCountResponse response) {
                // Concatenating with "" turns each numeric count into text; passing a bare int to
                // setText would be read as a string resource id.
                orderPay.setText("" + response.s1);
                orderSend.setText("" + response.s2);
                orderReceive.setText("" + response.s3);
                orderRefund.setText("" + response.s5);
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Counts every QuoteMessages row, writes that total into the MessageCount row named
     * "buypricelist" and sets the dot from it. Three stored quotes give count 3 and a visible dot;
     * none give 0 and a hidden dot. Any exception is printed and leaves the dot as it was.
     */
    private void updateQuoteMessageCount() {
        try {
            DbUtils db = glApplication.getDbUtils();

            MessageCount count = db.findFirst(Selector.from(MessageCount.class).where("name", "=", "buypricelist"));
            List<QuoteMessages> quoteMessageses = db.findAll(Selector.from(QuoteMessages.class));
            // A null result list counts as zero messages.
            if (quoteMessageses == null)
                count.count = 0;
            else
                count.count = quoteMessageses.size();
            db.saveOrUpdate(count);
            if (count.count > 0)
                messageDot.setVisibility(View.VISIBLE);
            else
                messageDot.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A receiver registered through registerReceiver without a handler runs onReceive on the main
     * thread, so it may update messageDot directly.
     */
    private class UpdateQuoteMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateQuoteMessageCount();
        }


    }

    /**
     * Dispatches by view id. Most entries open their screen only when logged in and open
     * UserLoginActivity otherwise; the switch and about entries skip the login check, and the
     * header entry acts only when logged out.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Replaces this fragment with the seller view inside the mine container; the four
            // animations are enter, exit, pop-enter and pop-exit, and the back-stack entry lets
            // Back return to the buyer view.
            case R.id.rl_my_buyer:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                MySellerFragment sellerFragment = new MySellerFragment();
                fragmentTransaction.setCustomAnimations(R.anim.zoom_slide_vertical_tablet_right_in, R.anim.zoom_slide_vertical_left_out, R.anim.zoom_slide_vertical_tablet_left_in, R.anim.zoom_slide_vertical_right_out);
                fragmentTransaction.replace(R.id.fl_mine_container, sellerFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.rl_buyer_login:
                // When logged in, tapping the header does nothing.
                if (!glApplication.isLogin())
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                break;
            case R.id.ll_order_pay:
                if (glApplication.isLogin()) {
                    // Each status tile opens the order-status list in the buyer role with the
                    // matching OrderStatusType name: pay, send, receive or refund.
                    OrderStatusManager.start(getActivity(), "buyer", OrderStatusType.PAY.toString());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_order_send:
                if (glApplication.isLogin()) {
                    OrderStatusManager.start(getActivity(), "buyer", OrderStatusType.SEND.toString());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_order_receive:
                if (glApplication.isLogin()) {
                    OrderStatusManager.start(getActivity(), "buyer", OrderStatusType.RECEIVE.toString());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_order_refund:
                if (glApplication.isLogin()) {
                    OrderStatusManager.start(getActivity(), "buyer", OrderStatusType.REFUND.toString());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_collect_manager:
                if (glApplication.isLogin()) {
                    // The collect screen receives typeid 0 in its extras.
                    bundle.putInt("typeid", 0);
                    Intent itMycollect = new Intent(getActivity(), MyCollectActivity.class);
                    itMycollect.putExtras(bundle);
                    startActivity(itMycollect);
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;

            case R.id.ll_buy_manger:
                if (glApplication.isLogin()) {
                    Intent intent = new Intent(getActivity(), CaiGouManagerActivity.class);
                    Bundle bundle1 = new Bundle();
                    // Passes the cached userInfo read during initData or the last onResume.
                    bundle1.putSerializable("userinfo", userInfo);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_order_manger:
                if (glApplication.isLogin()) {
                    OrderManger.start(getActivity(), "buyer");
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_userinfo:
                if (glApplication.isLogin()) {
                    getActivity().startActivity(new Intent(getActivity(), BuyerInfoManagerActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_address:
                if (glApplication.isLogin()) {
                    AddressManagerActivity.startActivity(getActivity());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            case R.id.ll_about_us:
                // Available without login.
                AboutActivity.start(getActivity());
                break;
            case R.id.ll_coming:
                if (glApplication.isLogin()) {
                    getActivity().startActivity(new Intent(getActivity(), BuyerWaitActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a non-cancelable confirmation dialog, so Back cannot close it and the user must pick
     * an option. Confirming closes it, logs out through the application and opens the login
     * screen; cancelling only closes it. Exceptions while building or showing the dialog are
     * swallowed.
     */
    private void showExitDialog() {
        try {
            final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialogStyle);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit, null);
            view.findViewById(R.id.exit_sure).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    glApplication.getInstance().userLoginOut();
                    getActivity().startActivity(new Intent(getActivity(), UserLoginActivity.class));
                }
            });
            view.findViewById(R.id.exit_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setView(view);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Configures mController once per view creation: share text and image, a Sina SSO handler and
     * the post listener, then registers Weixin chat, Weixin moments, SMS, QQ and QZone handlers.
     * The QQ and both Weixin handlers get the same download link and title from string resources;
     * the QZone handler gets neither.
     */
    private void shareView() {
        //设置分享内容
        mController.setShareContent(getResources().getString(R.string.share_content));
        //设置分享图片
        mController.setShareImage(new UMImage(getActivity(), R.drawable.kuaibuicon1));

        //设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        /**
         *  回调监听，在调用到分享或第三方登录之后进入回调
         */

        mSnsPostListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                //不建议在此处Toast提示
                Log.i("ShareActivity", "start");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Status 200 counts as success, and the success toast is skipped when SMS was the
                // selected platform; any other status shows a failure toast and logs the code.
                if (stCode == 200) {
                    SocializeConfig config = mController.getConfig();
                    if (config.getSelectedPlatfrom() != SHARE_MEDIA.SMS)
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                    Log.d("ShareActivity", "error code " + stCode);
                }
            }
        };

        /**
         * qq qzone_id与key
         */
        String qq_id = "YOUR_QQ_APP_ID", qq_key = "YOUR_QQ_APP_KEY";

        String wx_id = "YOUR_WEIXIN_APP_ID", wx_secret = "YOUR_WEIXIN_APP_SECRET";

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), wx_id,
                wx_secret);
        wxHandler.setTargetUrl(getString(R.string.share_download_url));
        wxHandler.setTitle(getString(R.string.share_title));
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), wx_id,
                wx_secret);
        wxCircleHandler.setTargetUrl(getString(R.string.share_download_url));
        wxCircleHandler.setTitle(getString(R.string.share_title));
        // This flag is the only setting that distinguishes the moments handler from the chat
        // handler above.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //短信平台
        SmsHandler smsHandler = new SmsHandler();
        // The SMS handler needs no ids or link.
        smsHandler.addToSocialSDK();

        // 添加腾讯平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
                qq_id, qq_key);

        qqSsoHandler.setTargetUrl(getString(R.string.share_download_url));
        qqSsoHandler.setTitle(getString(R.string.share_title));

        qqSsoHandler.addToSocialSDK();


        // Uses the same id and key as the QQ handler.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
                qq_id, qq_key);
        qZoneSsoHandler.addToSocialSDK();
    }

}
