package com.ixmenia.kuaibu.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixmenia.kuaibu.hx.HXApi;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up image loading, the local database and the chat SDK, and holds the
 * state the screens share.
 */
public class glApplication extends Application {

    private static final String DB_NAME = "kuaibu.db";
    private static final String PREFS = "app_state";
    private static final String FIRST_RUN = "first_run";

    private static glApplication instance;
    private static DbUtils dbUtils;
    private static HXApi hxApi;

    /**
     * True once the chat SDK is set up.
     */
    public static boolean isHxAble;

    /**
     * Search keyword and category shared by the list screens; "" for none.
     */
    public String keyword = "";
    public String catId = "";
    /**
     * Categories picked in the category screen.
     */
    public ArrayList<String> catIdList;
    /**
     * Ids of the shops the user follows: the start with a saved token loads them (getFriend.php) and
     * the storefront's follow button adds and removes them; empty when none are known.
     */
    public List<String> friendItems = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageLoaderOptions.defaultImageOption())
                .build());
        dbUtils = DbUtils.create(this, DB_NAME);
        hxApi = new HXApi(this);
        isHxAble = true;
    }

    public static glApplication getInstance() {
        return instance;
    }

    public static glApplication getAppContext() {
        return instance;
    }

    /**
     * True when a user and token are cached.
     */
    public static boolean isLogin() {
        return GlobleCache.getInst().getUser() != null && GlobleCache.getInst().getToken() != null;
    }

    /**
     * True on the first run only; the answer is remembered, so later calls give false.
     */
    public static boolean isFirst(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean(FIRST_RUN, true);
        if (first) {
            prefs.edit().putBoolean(FIRST_RUN, false).commit();
        }
        return first;
    }

    /**
     * The app's local database (message counters and cached messages).
     */
    public static DbUtils getDbUtils() {
        return dbUtils;
    }

    public static HXApi getHxApi() {
        return hxApi;
    }

    /**
     * Logs the cached user into chat (name = user id, password = empass). When the chat server
     * answers, a message with the given what goes to handler; hxApi.getLogState() then tells the
     * outcome. Does nothing when nobody is logged in or chat is not set up.
     */
    public void loginHxChat(Handler handler, int what) {
        if (isLogin() && isHxAble) {
            User user = GlobleCache.getInst().getUser();
            hxApi.hxLogin(user.getUserid(), user.getEmpass(), handler, what);
        }
    }

    /**
     * Forgets the user and token, and the shops followed, and logs out of chat.
     */
    public void userLoginOut() {
        GlobleCache.getInst().logout();
        GlobleCache.getInst().tokenDestroy();
        friendItems = new ArrayList<String>();
        hxApi.hxLogout();
        hxApi.setLogState(false);
    }
}
