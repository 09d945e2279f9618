/*
 * Shows a swipeable, pull-to-refresh list of supply entries fetched from the server page by page.
 * onCreateView reads the arguments set by one of the static factory methods and configures swiping
 * through reload(). initData() then takes the current keyword and category from the application
 * object and sends the first request. requestData() sends those filters with pageNo, vip, typeId
 * and userId; its callback clears the adapter on page 1, appends the rows, and turns off
 * pull-to-load once the last page is reached. onRefresh and onLoadMore run requestData again after
 * a two-second delay and then stop the list's indicators in onLoad.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.adaptor.MyGongYingAdaptor;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.net.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.ui.swipexlistview.SwipeXListView;
import com.ixmenia.kuaibu.ui.swipexlistview.XListView;
import com.ixmenia.kuaibu.utils.GlobleCache;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyGongYingFragment extends BaseFragment implements XListView.IXListViewListener{

    //供应页面
    private SwipeXListView listView;
    private MyGongYingAdaptor adaptor;
    /**
     * Assigned in each onCreateView before reload() uses it, and static, so every instance shares
     * the width measured last.
     */
    public static int deviceWidth;

    private int typeId;

    public boolean isSearch = false;
    /**
     * 请求的类型
     * 1 -----采购
     */
    private int requestType;
    /**
     * pageNo is the page the next request asks for, starting at 1. Once hasMore goes false,
     * requestData returns at once.
     */
    private int pageNo = 1;
    private boolean hasMore = true;
    private boolean isLoading = false;

    /**
     * Filters last sent to the server. initData compares them with the application's current
     * values to decide whether paging restarts.
     */
    private String KEYWORD = "";
    private String catId = "";

    /**
     * 是否vip
     */
    private int vip;

    private String mKeyword = "";
    private String mCatId = "";

    /**
     * Runs the delayed refresh and load-more work on the looper of the thread that constructed the
     * fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * 是否加载当前用户的供应列表
     */
    private static boolean me;

    private int userId;

    private static final  int CAI_GOU = 1;

    public MyGongYingFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_listview, container, false);
        listView = (SwipeXListView)view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);

        // typeid reads as 0 when the factory did not store it, as with getFragment given a
        // negative id.
        typeId = getArguments().getInt("typeid");

        //1.  -----采购
        requestType = getArguments().getInt("requestType", -1);
        //是否加载vip的供应列表 1 vip 0普通
        vip = getArguments().getInt("vip",0);
        mKeyword = getArguments().getString("keyword","");
        mCatId = getArguments().getString("catid","");


        deviceWidth = getDeviceWidth();

        // The field is static, so every instance shares it, and initData replaces this value right
        // after.
        me = getArguments().getBoolean("me", false);
        userId = getArguments().getInt("userid", 0);

        adaptor = new MyGongYingAdaptor(getActivity(), R.layout.item_gong_ying, isSearch, listView);

        listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        listView.setAdapter(adaptor);
        // reload needs deviceWidth, which is set above. initData then starts the first request.
        reload();
        initData();
        return view;
    }


    private int getDeviceWidth(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Sets swipe mode 3 and left action 0, with no animation and no long-press opening. The left
     * offset is two thirds of the screen width: 1080 px gives (int)(1080 / 1.5) = 720.
     */
    private void reload() {
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setOffsetLeft((int) (deviceWidth * 1 / 1.5));
        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);
    }

    /**
     * Filters come from the application object, not from the arguments. If either differs from the
     * last values used, hasMore is reset and pageNo returns to 1, so the reply replaces the list.
     * me becomes true when either filter is non-empty.
     */
    private void initData() {
        vip = getArguments().getInt("vip",0);
        glApplication app = (glApplication)glApplication.getAppContext();
        if (!KEYWORD.equals(app.keyword) || !catId.equals(app.catId)) {
            hasMore = true;
            pageNo = 1;
        }

        KEYWORD = app.keyword;
        catId = app.catId;
        me = !TextUtils.isEmpty(KEYWORD) || !TextUtils.isEmpty(catId) ? true : false;
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only a non-negative typeid is stored; otherwise onCreateView falls back to 0.
     */
    public static MyGongYingFragment getFragment(int typeid) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();

        if(typeid>=0){
            bundle.putInt("typeid", typeid);
        }
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MyGongYingFragment getFragment(int typeid,String keyword,String catid){
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("typeid",typeid);
        bundle.putString("keyword",keyword);
        bundle.putString("catid",catid);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }


    /**
     * Stores typeid -1 explicitly, together with the vip flag.
     */
    public static MyGongYingFragment getGYFragment(int vip){
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip",vip);
        bundle.putInt("typeid", -1);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    /**
     * Stores requestType as CAI_GOU. typeid is absent, so it reads as 0.
     */
    public static MyGongYingFragment getCaiGouFragment(int vip){
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        bundle.putInt("requestType", CAI_GOU);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    /**
     * userid comes from the cached user's string id through Integer.parseInt, which throws
     * NumberFormatException if that id is not numeric. With no cached user the key is absent and
     * reads as 0.
     */
    public static MyGongYingFragment getMyGongYingFragment(){
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("me", true);
        if(GlobleCache.getInst().getUser() != null) {
            bundle.putInt("userid", Integer.parseInt(GlobleCache.getInst().getUser().userid));
        }
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MyGongYingFragment keyWordSearch(int vip, String keyWord, String catid , int typeid){
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        bundle.putInt("typeid", typeid);
        bundle.putString("KEYWORD", keyWord);
        bundle.putString("catid", catid);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }
    /**
     * onDismiss only redraws the adapter. Clicks on the front view keep the library's default
     * handling.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            adaptor.notifyDataSetChanged();
        }
    }


    /**
     * Returns at once when hasMore is false. Otherwise it marks isLoading and sends the current
     * filters for pageNo.
     */
    private void requestData() {
        if (!hasMore) {

            return;
        }
        isLoading = true;


        XHttpRequest xHttpRequest = new GongYingRequest(pageNo, KEYWORD, catId, vip, typeId, userId);
        HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
            @Override
            public void onSuccess(GongYingDo gongYingDo) {

                Log.i("debug", gongYingDo.page.pageid + "       " + gongYingDo.page.pagetotal);

                // pagetotal is treated as an item count at 20 per page, rounded up. 45 gives 45 /
                // 20 = 2, plus 1 for the remainder 5, so 3 pages. 40 gives exactly 2. 0 gives 0,
                // so page 1 already ends paging.
                int maxPageNo = gongYingDo.page.pagetotal / 20;

                if (gongYingDo.page.pagetotal % 20 != 0) {
                    maxPageNo += 1;
                }
                if (pageNo >= maxPageNo) {
                    hasMore = false;
                    listView.setPullLoadEnable(false);
                }
                // Page 1 replaces the list; later pages append to it.
                if (pageNo == 1) {
                    adaptor.removeAll();
                }
                adaptor.addAll(gongYingDo.rslist);

                isLoading = false;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The fragment may be detached when the reply arrives, and then no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
                isLoading = false;
            }
        });
    }


    /**
     * Stops both indicators and stamps the header with the current time in a Chinese date pattern.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    /**
     * pageNo is left unchanged, so the current page is requested again, and the list is cleared
     * only when that page is 1.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        // pageNo is advanced before the delayed request so that it asks for the next page. When
        // hasMore is false, pulling up only disables further loading.
        if (hasMore) {
            //更新页码请求的数据。
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } else {
            listView.setPullLoadEnable(false);
        }

    }
}
