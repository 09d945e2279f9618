/*
 * Shows a paged, pull-to-refresh list of supply entries inside a swipe-enabled list view, filtered
 * by the arguments one of the static factory methods puts in the bundle. onCreateView reads those
 * arguments, sets up swiping and fires the first requestData call. requestData sends the page in
 * pageNo together with keyword, category, vip, type and user filters, then fills the adaptor and
 * works out from the returned total whether more pages exist. onRefresh and onLoadMore change
 * pageNo and hasMore, then call requestData after a delay, so those two fields are the paging
 * state every path shares.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.network.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.views.adapters.MyGongYingAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;

import java.text.SimpleDateFormat;
import java.util.Date;

// 我的供应
public class MyGongYingFragment extends BaseFragment implements SwipeXListView.IXListViewListener {

    /**
     * Built in onCreateView; every other method uses it, so none may run before the view is
     * created.
     */
    private SwipeXListView listView;
    private MyGongYingAdaptor adaptor;

    private Handler mHandler;
    /**
     * Static, so every instance shares the width last measured; reload uses it for the swipe
     * offset.
     */
    public static int deviceWidth;
    public boolean isSearch = false;

    /**
     * One-based page index sent to the server; refresh resets it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    private int pageNo = 1;
    /**
     * Cleared once the server's total shows the current page is the last one; while false,
     * requestData sends nothing.
     */
    private boolean hasMore = true;
    private boolean isLoading = false;

    /**
     * Static, so each new view overwrites the value every instance sees.
     */
    private static boolean me = false;
    private int typeId;
    private int userId;
    private int requestType;

    private static final int CAI_GOU = 1;

    private int vip;

    private String KEYWORD = "";
    private String catId = "";
    private String mKeyword = "";
    private String mCatId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_swipe_listview, container, false);
        listView = (SwipeXListView) mainView.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // Without a "typeid" key this reads 0, which is what getFragment gives for a negative id.
        typeId = getArguments().getInt("typeid");
        requestType = getArguments().getInt("requestType", -1);
        vip = getArguments().getInt("vip", 0);
        // An empty string is the default, so the request always gets a non-null keyword and
        // category.
        mKeyword = getArguments().getString("keyword", "");
        mCatId = getArguments().getString("catid", "");
        deviceWidth = getDeviceWidth();
        me = getArguments().getBoolean("me", false);
        userId = getArguments().getInt("userid", 0);
        // The adaptor is set before the first request, because requestData's callback adds rows to
        // it.
        adaptor = new MyGongYingAdaptor(getActivity(), R.layout.item_gong_ying, isSearch, listView);
        listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        listView.setAdapter(adaptor);
        reload();
        initData();
        return mainView;
    }


    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void reload() {

        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        // Leaves an offset of two thirds of the screen width, for example 1080 pixels gives 1080 /
        // 1.5 = 720.
        listView.setOffsetLeft((int) (deviceWidth * 1 / 1.5));
        // Zero animation time makes swipes open and close at once.
        listView.setAnimationTime(0L);
        listView.setSwipeOpenOnLongPress(false);
    }

    private void initData() {
        requestData();
    }


    /**
     * Only a non-negative id is stored, so a negative one falls back to type 0 when onCreateView
     * reads it.
     */
    public static MyGongYingFragment getFragment(int typeid) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        if (typeid >= 0)
            bundle.putInt("typeid", typeid);

        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }


    public static MyGongYingFragment getFragment(int typeid, String keyword, String catId) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("typeid", typeid);
        bundle.putString("keyword", keyword);
        bundle.putString("catid", catId);

        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MyGongYingFragment getGYFragment(int vip) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        // Sends type -1 to the server instead of the default 0.
        bundle.putInt("typeid", -1);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MyGongYingFragment getCaiGouFragment(int vip) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        bundle.putInt("requestType", CAI_GOU);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    /**
     * Marks the list as the user's own; with no signed-in user no id is stored and userId reads as
     * 0.
     */
    public static MyGongYingFragment getMyGongYingFragment() {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("me", true);
        if (GlobleCache.getInst().getUser() != null)
            bundle.putInt("userid", GlobleCache.getInst().getUser().userid);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MyGongYingFragment keyWordSearch(int vip, String keyWord, String catid, int typeid) {
        MyGongYingFragment gongYingFragment = new MyGongYingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        bundle.putInt("typeid", typeid);
        bundle.putString("keyword", keyWord);
        bundle.putString("catid", catid);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    private void requestData() {
        if (hasMore) {
            isLoading = true;
            XHttpRequest xHttpRequest = new GongYingRequest(pageNo, mKeyword, mCatId, vip, typeId, userId);
            HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
                @Override
                public void onSuccess(GongYingDo gongYingDo) {
                    // Logs the page number and total item count that the server returned.
                    Log.i("debug", gongYingDo.page.pageid + "       " + gongYingDo.page.pagetotal);
                    int pageSize = 20;//每页多少条
                    // Rounds up the number of 20-item pages, for example 45 items gives 45 / 20 =
                    // 2 plus 1 for the 5 left over, so 3 pages. A total of 0 gives 0 pages, so the
                    // first page already ends paging.
                    int totalPage = gongYingDo.page.pagetotal / pageSize;//总共多少页
                    if (gongYingDo.page.pagetotal % pageSize != 0) {
                        totalPage += 1;
                    }
                    if (pageNo >= totalPage) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // The first page replaces the list, so a refresh does not append onto stale
                    // rows.
                    if (pageNo == 1) {
                        adaptor.removeAll();
                    }
                    adaptor.addAll(gongYingDo.rslist);
                    isLoading = false;
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                    // Steps back the page that onLoadMore added, so the next load-more asks for
                    // the same page again. Page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    isLoading = false;
                }
            });
        }

    }

    /**
     * Stops both the refresh and load-more indicators and stamps the header with the current local
     * time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {

        // Resets the paging state before the delayed request, so requestData passes its hasMore
        // check and fetches page 1.
        pageNo = 1;
        hasMore = true;
        listView.setPullLoadEnable(true);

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
        if (hasMore) {
            // The page number goes up before the request is scheduled, and onFailure undoes this
            // if the request fails.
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
            // Hides the load-more footer once the last page is known.
            listView.setPullLoadEnable(false);
        }
    }

    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Redraws the list after swiped rows are dismissed.
            adaptor.notifyDataSetChanged();
        }
    }


}
