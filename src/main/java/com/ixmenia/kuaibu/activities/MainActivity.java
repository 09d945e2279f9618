package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.umeng.analytics.MobclickAgent;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.HomeFragment;
import com.ixmenia.kuaibu.fragments.MineFragment;
import com.ixmenia.kuaibu.fragments.SearchMainFragment;
import com.ixmenia.kuaibu.fragments.ShopCartFragment;
import com.ixmenia.kuaibu.fragments.XiaoxiFragment;
import com.ixmenia.kuaibu.hx.HXApi;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.managers.UpdateVersion;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.PushMessage;
import com.ixmenia.kuaibu.models.PushMessageDo;
import com.ixmenia.kuaibu.models.QuoteMessages;
import com.ixmenia.kuaibu.models.SystemMessages;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.user.GetUserInfoRequest;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.model.user.UserLoginRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.network.service.GetPushMessageService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.CustomDialog;
import com.ixmenia.kuaibu.views.notifications.NotificationUtil;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

import in.srain.cube.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends Activity implements View.OnClickListener {

    public static final String TAB = "tab";
    private static final String TAG = "MainActivity";
    private static int returnWhere;
    private static TabSelect tabSelect;
    private static int type;
    private static String key = "";
    private static String catid = "";
    private static int typeid = 0;
    public static String CHAT_SERVER_CONFLICT = "com.ixmenia.kuaibu.CHAT_SERVER_CONFLICT";
    public static String MESSAGE_GET_PUSH = "com.ixmenia.kuaibu.MESSAGE_GET_PUSH";
    private static Boolean isExit = false;
    private DbUtils dbUtils = glApplication.getDbUtils();
    public String searchKeyWord = "";
    public boolean isConflict = false;
    public ImageView mIvPublishCaigou;
    private FragmentTabHelper helper;
    private TextView mMsgTextView;
    private User mUser;
    private TextView tab5MessageCount;
    public RelativeLayout mRlPublishCaigou;
    public ImageView mIvSearch;
    public ImageView mIvCancle;
    public ImageView mIvNote;
    private NewMessageBroadcastReceiver msgReceiver;
    public messageGetPushReceiver getPushReceiver;
    private boolean isCurrentAccountRemoved = false;
    private static final int LOGOINBACK = 0;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGOINBACK:
                    checkHxLogin();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_index);
        helper = new FragmentTabHelper(getFragmentManager(), R.id.tab_container);
        mMsgTextView = (TextView) findViewById(R.id.message_cont);
        initMessageCount();
        if (glApplication.isLogin()) {
            mUser = GlobleCache.getInst().getUser();
            loadMessage();
        }
        helper.put(R.id.tab1, HomeFragment.getFragment());
        helper.put(R.id.tab2, SearchMainFragment.getFragment());
        helper.put(R.id.tab3, XiaoxiFragment.getFragment());
        helper.put(R.id.tab4, ShopCartFragment.getFragment());
        helper.put(R.id.tab5, MineFragment.getFragment());
        findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
        findViewById(R.id.tab3).setOnClickListener(this);
        findViewById(R.id.tab4).setOnClickListener(this);
        findViewById(R.id.tab5).setOnClickListener(this);
        mRlPublishCaigou = (RelativeLayout) findViewById(R.id.rl_publish_caigou);
        mRlPublishCaigou.setOnClickListener(this);
        mIvPublishCaigou = (ImageView) findViewById(R.id.iv_publish_caigou);
        mIvPublishCaigou.setOnClickListener(this);
        mIvSearch = (ImageView) findViewById(R.id.iv_search_by_pic);
        mIvSearch.setOnClickListener(this);
        mIvCancle = (ImageView) findViewById(R.id.iv_search_cancel);
        mIvCancle.setOnClickListener(this);
        mIvNote = (ImageView) findViewById(R.id.iv_publish_note);
        int tabId = getIntent().getIntExtra(TAB, R.id.tab1);
        helper.showFragment(tabId);
        tabSelect = new TabSelect();
        tabSelect.add(findViewById(R.id.tab1)).add(findViewById(R.id.tab2)).add(findViewById(R.id.tab3)).add(findViewById(R.id.tab4)).add(findViewById(R.id.tab5));
        tabSelect.selectTab(tabId);
        tab5MessageCount = (TextView) findViewById(R.id.tab5_message_cont);
        registerMessageGetPushReceiver();
        initMessageInfo();
    }

    private void initMessageCount() {
        try {
            // 买家订单:buylist,未读系统消息:syslist,未读报价消息:buypricelist ,未读聊天消息:chat_message_total
            MessageCount buyCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "buylist"));
            if (buyCount == null) {
                buyCount = new MessageCount();
                buyCount.name = "buylist";
                buyCount.count = 0;
                dbUtils.save(buyCount);
            }
            MessageCount sysCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist"));
            if (sysCount == null) {
                sysCount = new MessageCount();
                sysCount.name = "syslist";
                sysCount.count = 0;
                dbUtils.save(sysCount);
            }
            MessageCount quoteCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "buypricelist"));
            if (quoteCount == null) {
                quoteCount = new MessageCount();
                quoteCount.name = "buypricelist";
                quoteCount.count = 0;
                dbUtils.save(quoteCount);
            }
            MessageCount chatCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "chat_message_total"));
            if (chatCount == null) {
                chatCount = new MessageCount();
                chatCount.name = "chat_message_total";
                chatCount.count = 0;
                dbUtils.save(chatCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Context context, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAB, id);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The cart tab is only selected when logged in
        if (glApplication.isLogin() || v.getId() != R.id.tab4) {
            tabSelect.selectTab(v.getId());
        }
        ScaleAnimation scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.tab_switch);
        switch (v.getId()) {
            case R.id.tab1:
                findViewById(R.id.tab1).startAnimation(scaleAnimation);
                helper.showFragment(R.id.tab1);
                break;
            case R.id.tab2:
                findViewById(R.id.tab2).startAnimation(scaleAnimation);
                helper.showFragment(R.id.tab2);
                break;
            case R.id.tab3:
                mRlPublishCaigou.setVisibility(View.VISIBLE);
                mIvSearch.setVisibility(View.GONE);
                mIvNote.setVisibility(View.GONE);
                TranslateAnimation ta = new TranslateAnimation(0, 0, 200, 0);
                ta.setDuration(500);
                mIvPublishCaigou.startAnimation(ta);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation ta = new TranslateAnimation(0, 0, 200, 0);
                        ta.setDuration(500);
                        ta.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mIvNote.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mIvSearch.startAnimation(ta);
                        mIvSearch.setVisibility(View.VISIBLE);
                    }
                }, 200);
                break;
            case R.id.tab4:
                if (GlobleCache.getInst().getUser() == null) {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    findViewById(R.id.tab4).startAnimation(scaleAnimation);
                    helper.showFragment(R.id.tab4);
                }
                break;
            case R.id.tab5:
                findViewById(R.id.tab5).startAnimation(scaleAnimation);
                helper.showFragment(R.id.tab5);
                break;
            case R.id.iv_publish_caigou:
                mRlPublishCaigou.setVisibility(View.GONE);
                if (glApplication.isLogin()) {
                    Intent publishintent = new Intent(this, CaigouPublish.class);
                    startActivity(publishintent);
                } else {
                    Intent loginintent = new Intent(this, UserLoginActivity.class);
                    startActivity(loginintent);
                }
                break;
            case R.id.iv_search_by_pic:
                mRlPublishCaigou.setVisibility(View.GONE);
                UploadImgActivity.start(this);
                break;
            case R.id.iv_search_cancel:
                mRlPublishCaigou.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (glApplication.isLogin()) {
            mUser = GlobleCache.getInst().getUser();
        }
        setMessageView();
        if (type == 1) {
            SearchMainFragment.setType(key, catid, returnWhere, typeid);
            tabSelect.selectTab(R.id.tab2);
            helper.showFragment(R.id.tab2);
            type = 0;
            key = "";
            catid = "";
            returnWhere = 0;
            typeid = 0;
        }
        updateVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(getPushReceiver);
        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {

        }
    }

    public static void setType(int newType, String newKey, int newTypeId) {
        type = newType;
        key = newKey;
        returnWhere = 2;
        typeid = newTypeId;
        tabSelect.selectTab(R.id.tab2);
    }

    public static void setType(int newType, String newKey, int newTypeId, String catIds, int returnWhereValue) {
        type = newType;
        catid = catIds;
        key = newKey;
        returnWhere = returnWhereValue;
        typeid = newTypeId;
        tabSelect.selectTab(R.id.tab2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            glApplication.getInstance().catIdList = (ArrayList<String>) data.getSerializableExtra("leimu");
            tabSelect.selectTab(R.id.tab2);
            helper.showFragment(R.id.tab2);
            SearchMainFragment.setType("", "", 2, 0);
        }
    }

    private void registerMessageGetPushReceiver() {
        getPushReceiver = new messageGetPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_GET_PUSH);
        registerReceiver(getPushReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "确定退出快布吗？", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    private void loadMessage() {
        toHxLogin();
        getPush("init");
    }

    public void setMessageView() {
        try {
            DbUtils db = glApplication.getDbUtils();
            MessageCount quoteCount = db.findFirst(Selector.from(MessageCount.class)
                    .where("name", "=", "buypricelist"));
            MessageCount count = db.findFirst(Selector.from(MessageCount.class).where("name" ,"=" ,"chat_message_total"));
            if (quoteCount.count > 0) {
                tab5MessageCount.setVisibility(View.VISIBLE);
                tab5MessageCount.setText(quoteCount.count + "");
            } else {
                tab5MessageCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPush(final String messageType) {
        final String lastTime = GlobleCache.getInst().getLastTime();
        Map<String, String> data = new HashMap<>();
        data.put("token", GlobleCache.getInst().getToken());
        if (!TextUtils.isEmpty(lastTime)) {
            data.put("lasttime", lastTime);
        }
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.textile-market.example/app/").setConverter(GsonUtils.createConverGson()).build();
        GetPushMessageService service = restAdapter.create(GetPushMessageService.class);
        service.getPush(data, new retrofit.Callback<PushMessageDo>() {
            @Override
            public void success(PushMessageDo pushMessageDo, Response response) {
                if (pushMessageDo.result == 1) {
                    PushMessage result = pushMessageDo.data;
                    boolean isNotify = false;
                    if (result.syslist.size() > 0) {
                        isNotify = true;
                    } else if (result.buypricelist.size() > 0) {
                        isNotify = true;
                    }
                    try {
                        dbUtils.configAllowTransaction(true);
                        for (int i = 0; i < result.syslist.size(); i++) {
                            result.syslist.get(i).isRead = true;
                            dbUtils.saveOrUpdate(result.syslist.get(i));
                        }
                        for (int i = 0; i < result.buypricelist.size(); i++) {
                            dbUtils.saveOrUpdate(result.buypricelist.get(i));
                        }
                        if (result.buypricelist.size() > 0) {
                            Intent intent = new Intent("com.ixmenia.kuaibu.UPDATE_QUOTE_MESSAGE");
                            glApplication.getInstance().sendBroadcast(intent);
                        }
                        handleSysMessage();
                        handleQuoteMessage();
                        GlobleCache.getInst().setLastTime(result.lasttime);
                        if (messageType.equals("service")) {
                            if (helper.get(R.id.tab1) != null) {
                                ((HomeFragment) helper.get(R.id.tab1)).refresh();
                            }
                        }
                        /*买家和卖家订单数据存储*/
                        GlobleCache.getInst().setBuyerOrder(result.buyer_order);
                        GlobleCache.getInst().setSellerOrder(result.seller_order);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setMessageView();
                    if (isNotify) {
                        NotificationUtil notify = new NotificationUtil();
                        notify.vibratorNotify();
                        notify.soundNotify(MainActivity.this);
                    }
                } else {
                    Toast.makeText(MainActivity.this, pushMessageDo.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CLog.e(TAG, error.getMessage());
                Toast.makeText(MainActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleSysMessage() {
        try {
            MessageCount sysCount = dbUtils.findFirst(Selector.from(MessageCount.class)
                    .where("name", "=", "syslist"));
            List<SystemMessages> sysMessageses = dbUtils.findAll(Selector.from(SystemMessages.class));
            int sysMessagesUnCount = 0;
            if (sysMessageses != null) {
                for (SystemMessages systemMessages : sysMessageses) {
                    if (systemMessages.isRead)
                        sysMessagesUnCount++;
                }
            }
            sysCount.count = sysMessagesUnCount;
            dbUtils.saveOrUpdate(sysCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleQuoteMessage() {
        try {
            MessageCount quoteCount = dbUtils.findFirst(Selector.from(MessageCount.class)
                    .where("name", "=", "buypricelist"));
            List<QuoteMessages> quoteMessageses = dbUtils.findAll(Selector.from(QuoteMessages.class));
            if (quoteMessageses != null) {
                quoteCount.count = quoteMessageses.size();
            } else {
                quoteCount.count = 0;
            }
            dbUtils.saveOrUpdate(quoteCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toHxLogin() {
        HXApi hxApi = glApplication.getHxApi();
        if (!hxApi.getLogState()) {
            glApplication.getInstance().loginHxChat(handler, LOGOINBACK);
        } else {
            checkHxLogin();
        }
    }

    private void checkHxLogin() {
        HXApi hxApi = glApplication.getHxApi();
        if (hxApi != null && hxApi.getLogState()) {
            hxApi.receiveMessage();
            hxApi.loadAllConversations();
            Hashtable<String, EMConversation> talk = hxApi.getAllConversations();
            int total = 0;
            for (EMConversation conversation : talk.values()) {
                if (conversation.getAllMessages().size() == 0)
                    continue;
                if (conversation.getUserName().equals("service"))
                    continue;
                total += conversation.getUnreadMsgCount();
            }
            if (total > 0) {
                NotificationUtil notify = new NotificationUtil();
                notify.vibratorNotify();
                notify.soundNotify(this);
            }
            try {
                MessageCount chatCount = dbUtils.findFirst(Selector.from(MessageCount.class)
                        .where("name", "=", "chat_message_total"));
                chatCount.name = "chat_message_total";
                chatCount.count = total;
                dbUtils.saveOrUpdate(chatCount);
                setMessageView();
                if (helper.get(R.id.tab1) != null) {
                    ((HomeFragment) helper.get(R.id.tab1)).refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hxApi == null) {
            toHxLogin();
        }
    }

    private void initMessageInfo() {
        registerNewMessageReceiver();
        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
        EMChat.getInstance().setAppInited();
    }

    /**
     * 设置新消息接收广播
     */
    private void registerNewMessageReceiver() {
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
    }

    private void showConflictDialog() {
        if (!isFinishing()) {
            try {
                final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
                dialog.setCancelable(false);
                View view = getLayoutInflater().inflate(R.layout.dialog_conflict, null);
                view.findViewById(R.id.conflict_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        glApplication.getInstance().userLoginOut();
                        startActivity(new Intent(MainActivity.this, UserLoginActivity.class));
                    }
                });
                view.findViewById(R.id.conflict_relogin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        login(GlobleCache.getInst().getUserMobile(), GlobleCache.getInst().getUserPwd());
                    }
                });
                dialog.setView(view);
                dialog.show();
                isConflict = true;
            } catch (Exception e) {
                CLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    private void login(String account, String pwd) {
        UserLoginRequest loginRequest = new UserLoginRequest();
        Map<String, String> data = new HashMap<>();
        data.put("mobile", account);
        data.put("password", pwd);
        loginRequest.setParams(data);
        HttpHelper.request(loginRequest, UserLoginResponed.class, new HttpHelper.Callback<UserLoginResponed>() {
            @Override
            public void onSuccess(UserLoginResponed result) {
                getUserData(result.token, "all", "");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                glApplication.getInstance().userLoginOut();
                startActivity(new Intent(MainActivity.this, UserLoginActivity.class));
                CLog.e(TAG, "重新登录失败，转到登录界面");
            }
        });
    }

    private void getUserData(final String token, String action, String userid) {
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        data.put("action", action);
        if (!userid.equals(""))
            data.put("userid", userid);
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.setParams(data);
        HttpHelper.request(request, User.class, new HttpHelper.Callback<User>() {
            @Override
            public void onSuccess(final User user) {
                GlobleCache.getInst().storeToken(token);
                GlobleCache.getInst().setUserMobile(user.mobile);
                GlobleCache.getInst().login(user);
                Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                glApplication.getInstance().loginHxChat(handler, LOGOINBACK);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                glApplication.getInstance().userLoginOut();
                startActivity(new Intent(MainActivity.this, UserLoginActivity.class));
            }
        });
    }

    private void updateVersion() {
        CLog.d(TAG, "updateVersion");
        UpdateVersion updateVersion = new UpdateVersion(this);
        if (updateVersion.ischeckUpdateTime()) {
            updateVersion.checkUpdateVersion(false);
        }
    }

    public class messageGetPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessage();
        }
    }

    /*** 新消息广播接收者*/
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d(TAG, "New Message");
            String from = intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
            if (from.equals("service")) {
                getPush("service");
            } else {
                checkHxLogin();
            }
            abortBroadcast();
        }
    }

    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            final String st = getResources().getString(R.string.Less_than_chat_server_connection);
            final String st4 = getResources().getString(R.string.the_current_network);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1014: the account logged in on another device
                    if (error == -1014) {
                        glApplication.getHxApi().setLogState(false);
                        showConflictDialog();
                    }
                }
            });
        }
    }

}
