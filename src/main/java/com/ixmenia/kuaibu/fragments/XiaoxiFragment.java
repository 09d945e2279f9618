/*
 * Builds a message inbox screen. When the activity is created it requests push data through
 * UrlClient, parses the JSON with Gson into a MessageBean and sends UPDATAVIEW to the fragment's
 * handler. The handler adds a system-message row and a business-recommendation row to messageList,
 * then starts the HX login. The login reply (LOGOINBACK) loads chat conversations and adds one row
 * for each non-empty conversation, filled in once a user lookup returns. The raw JSON is kept for
 * the buy-list screen, and the static isRead flag lets onResume hide the business badge after that
 * screen was opened.
 */
package com.ixmenia.kuaibu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.SystemMessageActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.ddactivity.BuyListMessage;
import com.ixmenia.kuaibu.ddactivity.MessageBean;
import com.ixmenia.kuaibu.ddactivity.MessageDetail;
import com.ixmenia.kuaibu.ddactivity.UrlClient;
import com.ixmenia.kuaibu.ddactivity.UserData;
import com.ixmenia.kuaibu.hx.HXApi;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.HttpClientUtil;
import com.ixmenia.kuaibu.utils.DateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoxiFragment extends BaseFragment {

    private static final String HOST = "https://api.textile-market.example/app//getPush.php?";

    /**
     * Keys under which UserData stores the raw response and the server's lasttime value.
     */
    private static final String MESSAGEKEY = "message";
    private static final String LASTTIMEKEY = "messageLast";

    private glApplication application;
    private UserData userData;
    /**
     * Handler message codes: LOGOINBACK is handed to hxLogin as the code to reply with, and
     * UPDATAVIEW is sent by readJson.
     */
    private static final int LOGOINBACK = 0;  //登录返回
    private static final int LOGINFAILED = 1;
    private static final int LOGINSUCCESS = 2;
    private static final int UPDATAVIEW = 3;
    /**
     * Last raw response from dataBack, forwarded unchanged to BuyListMessage.
     */
    private String jsonData;

    private LinearLayout messageList;

    private MessageBean messageBean = new MessageBean();

    /**
     * Static, so it outlives this fragment instance; it is set only by a click on the business row
     * and read in onResume.
     */
    private static boolean isRead = false;

    /**
     * Created in toHxLogin; checkHxLogin uses it, so it only works after toHxLogin has run.
     */
    HXApi hxApi;

    public static XiaoxiFragment getFragment() {
        return new XiaoxiFragment();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGOINBACK:
                    checkHxLogin();
                    break;
                case UPDATAVIEW:
                    // The response can arrive after the fragment is detached, and readCloud
                    // inflates rows through getActivity, so nothing is drawn then.
                    if (getActivity() == null)
                        break;
                    readCloud(messageBean);
                    // Login starts only after the two fixed rows are added, so chat rows are
                    // appended below them.
                    toHxLogin();
                    break;
            }
        }


    };
    View ROOT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ROOT = inflater.inflate(R.layout.dd_activity_message_parent, container,
                false);
        return ROOT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        application = (glApplication) getActivity().getApplication();
        userData = new UserData(getActivity());

        initView();
        // Must follow initView, because the response handling adds rows to messageList.
        loadCloudMessage();


    }

    private void initView() {
        messageList = (LinearLayout) ROOT.findViewById(R.id.message_list);

    }


    private void loadCloudMessage() {
        // Timestamp saved by the previous readCloud.
        lasttime = userData.getStringData(LASTTIMEKEY);
        UrlClient client = new UrlClient(getActivity());
        String[] key = {"token"};
        String[] be = null;
        // Without a cached token, the literal string "token" is sent as the value.
        if (GlobleCache.getInst().getToken() != null) {
            be = new String[]{GlobleCache.getInst().getToken()};
        } else
            be = new String[]{"token"};
        client.setClient(HOST, 65537, key, be);

        client.setBackListener(new UrlClient.CallBack() {

            @Override
            public void dataBack(String data) {
                jsonData = data;
                // Parsing runs first; the raw data is saved even when parsing fails, because
                // readJson catches its own exceptions.
                readJson(data);
                userData.saveData(MESSAGEKEY, data);
            }

            @Override
            public void erroClient() {
                Log.e("info", "client_error");
            }
        });


    }

    /**
     * On a parse error the exception is only printed and no UPDATAVIEW is sent, so no rows appear;
     * a null bean is passed on and only logged by readCloud.
     */
    private void readJson(String json) {
        try {
            Gson gson = new Gson();
            Type bean = new TypeToken<MessageBean>() {
            }.getType();
            messageBean = gson.fromJson(json, bean);
            Message msg = new Message();
            msg.what = UPDATAVIEW;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    String lasttime;

    private TextView mSystemMessageCount;

    private TextView mBussinessMessageCount;

    /**
     * Rows are drawn only when result is 1. The last element of each list is shown as the latest
     * entry, with the list size as the badge: a syslist of 3 gives badge "3" and the title and
     * adddate of index 2. An empty list gives count 0, which hides the badge, plus the placeholder
     * text and today's date from DateUtil.
     */
    private void readCloud(MessageBean messageBean) {

        Log.e("info", messageBean == null ? "null" : messageBean.result + "");
        if (messageBean != null && messageBean.result == 1) {
            if (messageBean.data.syslist.size() >= 1)
                setSystemMessage(messageBean.data.syslist.size(), messageBean.data.syslist.get(messageBean.data.syslist.size() - 1).title, messageBean.data.syslist.get(messageBean.data.syslist.size() - 1).adddate);
            else
                setSystemMessage(0, "暂无消息", DateUtil.getTimeToDayByCurrentTime(System.currentTimeMillis()));

            if (messageBean.data.buylist.size() >= 1)
                setBuyListMessage(messageBean.data.buylist.size(), messageBean.data.buylist.get(messageBean.data.buylist.size() - 1).title, messageBean.data.buylist.get(messageBean.data.buylist.size() - 1).adddate);
            else
                setBuyListMessage(0, "暂无消息", DateUtil.getTimeToDayByCurrentTime(System.currentTimeMillis()));

            // Persisted so the next loadCloudMessage can read it back into lasttime.
            userData.saveData(LASTTIMEKEY, messageBean.data.lasttime);

        } else {

            Log.e("info", "error");
        }

    }

    /**
     * Each call inflates and appends a new row, so every UPDATAVIEW adds another system row. The
     * badge view is kept in a field, and a count of 0 hides it with GONE.
     */
    private void setSystemMessage(int i, String title, String time) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_activity_message_item, null);
        messageList.addView(view);
        mSystemMessageCount = (TextView) view.findViewById(R.id.message_cont);
        TextView messagetitle = (TextView) view.findViewById(R.id.message_title);
        TextView messagetime = (TextView) view.findViewById(R.id.message_time);
        TextView message_info = (TextView) view.findViewById(R.id.message_info);
        ImageView message_img = (ImageView) view.findViewById(R.id.message_img);
        message_img.setImageResource(R.drawable.message_icon0);

        if (i > 0)
            mSystemMessageCount.setText(i + "");
        else {
            mSystemMessageCount.setVisibility(View.GONE);
        }
        messagetitle.setText("系统消息");
        messagetime.setText(time);
        message_info.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSystemMessage();

            }
        });

    }

    /**
     * Same row layout as the system row, with a different icon and heading. The click sets isRead
     * before opening the buy list, so the badge is hidden when this screen resumes.
     */
    private void setBuyListMessage(int i, String title, String time) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_activity_message_item, null);
        messageList.addView(view);
        mBussinessMessageCount = (TextView) view.findViewById(R.id.message_cont);
        TextView messagetitle = (TextView) view.findViewById(R.id.message_title);
        TextView messagetime = (TextView) view.findViewById(R.id.message_time);
        TextView message_info = (TextView) view.findViewById(R.id.message_info);
        ImageView message_img = (ImageView) view.findViewById(R.id.message_img);
        message_img.setImageResource(R.drawable.message_icon1);

        if (i > 0)
            mBussinessMessageCount.setText(i + "");
        else {
            mBussinessMessageCount.setVisibility(View.GONE);
        }
        messagetitle.setText("商机推荐");
        messagetime.setText(time);
        message_info.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRead = true;
                toBuyListMessage();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE keeps the badge's space in the layout. The null check covers onResume running
        // before the row exists.
        if (isRead && mBussinessMessageCount != null) {
            mBussinessMessageCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new HXApi is built on every call. Login is attempted only when the app user is logged in
     * and HX is enabled, and its result returns to the handler as LOGOINBACK.
     */
    public void toHxLogin() {
        hxApi = new HXApi(getActivity());
        //已登录且环信可用时登录环信
        if (glApplication.isLogin() && glApplication.isHxAble)
            hxApi.hxLogin(GlobleCache.getInst().getUser().getUserid(), GlobleCache.getInst().getUser().getEmpass(), handler, LOGOINBACK);
    }

    /**
     * Message receiving and conversation loading must run before getAllConversations, or the table
     * would not hold the loaded records. Only conversations with at least one message get a row.
     */
    private void checkHxLogin() {
        hxApi.receiveMessage();  //开始进行环信的消息接收
        hxApi.loadAllConversations();//加载所有会话消息记录

        Hashtable<String, EMConversation> talk = hxApi.getAllConversations();//得到加载的信息记录集合
        List<EMConversation> list = new ArrayList();//定义list存放有聊天记录的会话对象
        for (EMConversation talks : talk.values()) {  //开始遍历所有会话消息记录集合
            if (talks.getAllMessages().size() != 0) list.add(talks);//如果该会话中有聊天记录则添加进list集合
        }

        if (null != list) {
            for (int t = 0; t < list.size(); t++) {
                addItem(messageList, list.get(t));
            }
        }
    }

    /**
     * The row is added at once but filled only when the user lookup succeeds; until then it shows
     * the layout's defaults. The conversation's user name is parsed as an integer: only positive
     * ids trigger a lookup, and a non-numeric name throws NumberFormatException from here.
     */
    private void addItem(LinearLayout list, EMConversation conversation) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_activity_message_item, null);
        list.addView(view);

        // Single-element arrays let the anonymous callback assign values to these final locals.
        final String[] headImageUrl = new String[1];
        final String[] nickName = new String[1];

        if (Integer.parseInt(conversation.getUserName()) > 0) {
            HttpClientUtil httpClientUtil = new HttpClientUtil();
            httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                @Override
                public void OnGetData(String s) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        // Expected shape: result "1", with data keyed by the user id string and
                        // holding truename and avatar. Any missing key throws and is only printed.
                        if (obj.getString("result").equalsIgnoreCase("1")) {
                            JSONObject mData;
                            mData = obj.getJSONObject("data");
                            mData = mData.getJSONObject(conversation.getUserName());
                            nickName[0] = mData.getString("truename");
                            headImageUrl[0] = mData.getString("avatar");
                            // Badge is the unread count, time is the last message's formatted
                            // time, and info is the message body's toString.
                            setItemView(view, conversation.getUnreadMsgCount(), nickName[0], DateUtil.getTimeToDayByCurrentTime(conversation.getLastMessage().getMsgTime()) + "", conversation.getLastMessage().getBody().toString(), headImageUrl[0], conversation.getUserName());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Map<String, String> datas = new HashMap<String, String>();
            datas.put("action", "em");
            if (GlobleCache.getInst().getToken() != null)
                datas.put("token", GlobleCache.getInst().getToken());

            // Parsing and concatenating normalizes the id, e.g. "007" is sent as "7".
            datas.put("userid", Integer.parseInt(conversation.getUserName()) + "");

            try {
                httpClientUtil.postRequest("https://api.textile-market.example/app/getUser.php?", datas);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The count text is set even when the badge is hidden at zero. The avatar is loaded only for a
     * non-empty URL; otherwise the layout's default image stays. A click opens the chat with the
     * user id and nickname.
     */
    private void setItemView(View view, int count, String title, String time, String info, String headImgUrl, final String userId) {
        TextView message_cont = (TextView) view.findViewById(R.id.message_cont);
        TextView message_tile = (TextView) view.findViewById(R.id.message_title);
        TextView message_time = (TextView) view.findViewById(R.id.message_time);
        TextView message_info = (TextView) view.findViewById(R.id.message_info);
        ImageView mHead = (ImageView) view.findViewById(R.id.message_img);

        if (count == 0) {
            message_cont.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(headImgUrl))
            ImageLoader.getInstance().displayImage(headImgUrl, mHead);

        message_cont.setText(count + "");
        message_tile.setText(title);
        message_time.setText(time);
        message_info.setText(info);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChat(userId, title);
            }
        });
    }

    private void toDetail() {
        Intent intent = new Intent(getActivity(), MessageDetail.class);
        startActivity(intent);
    }

    private void toSystemMessage() {
        Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
        startActivity(intent);
    }

    /**
     * The row can only be clicked after dataBack has run, so jsonData holds the response that
     * built it.
     */
    private void toBuyListMessage() {
        Intent intent = new Intent(getActivity(), BuyListMessage.class);
        intent.putExtra("json", jsonData);
        startActivity(intent);
    }

    /**
     * userName receives the nickname that setItemView passes as its title.
     */
    private void toChat(String useId, String userName) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("userId", useId);
        intent.putExtra("userName", userName);
        startActivity(intent);

    }
}
