/*
 * Shows a paged list of follow-buy messages, fetched through a Retrofit service, with
 * pull-to-refresh, load-more and a back-to-top button. onCreate sends the request for page 1
 * before any view exists. The success handler uses listView and adapter, which onCreateView
 * assigns, so the view must exist by the time the response arrives. onRefresh and onLoadMore
 * change pageNo and hasMore, then call requestData after a 2-second delay, and requestData reads
 * those fields when it builds the query. pageSize is shared by the query, the page-count math and
 * the back-to-top threshold, and the first page's row count can overwrite it.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.FollowBuyDo;
import com.ixmenia.kuaibu.network.service.GetFollowBuyService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.BuyMessageAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutBuyMessageFragment extends Fragment implements XListView.IXListViewListener{

    /**
     * 1-based page index sent as "pageid". onLoadMore increments it, onRefresh resets it, and a
     * failed request for a later page steps it back by one.
     */
    private int pageNo=1;
    /**
     * Starts at 20. It is also the last-visible position at which the scroll listener shows the
     * back-to-top button.
     */
    private int pageSize=20;

    private Handler mHandler;
    private XListView listView;
    private Button toTopBtn;

    private BuyMessageAdapter adapter;
    /**
     * Cleared once the current page reaches the computed page total. While it is false,
     * requestData sends nothing and load-more stays disabled.
     */
    private boolean hasMore=true;
    /**
     * Read only when onCreateView builds the adapter, so it must be set before the view is created
     * to take effect.
     */
    public boolean isSearch=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads page 1 as soon as the fragment is created, ahead of onCreateView.
        requestData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_list_message, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        adapter = new BuyMessageAdapter(getActivity(),isSearch);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        toTopBtn = (Button) view.findViewById(R.id.top_btn);
        toTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListViewPos(0);
            }
        });
        // A 0-to-0 alpha animation with fillAfter keeps the button drawn fully transparent while
        // its visibility stays unchanged.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
        alphaAnimation.setFillAfter(true);
        toTopBtn.startAnimation(alphaAnimation);
        listView.setOnScrollListener(new SwipeXListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // The button's shown state changes only when scrolling stops. It is shown when
                    // the last visible position is at least pageSize or above 12, and hidden
                    // otherwise. With pageSize 20, position 15 shows it and position 10 hides it.
                    case SCROLL_STATE_IDLE: {
                        if (listView.getLastVisiblePosition() >= pageSize) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        } else if(listView.getLastVisiblePosition() <= 12){
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }else{
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
                            alphaAnimation.setFillAfter(true);
                            toTopBtn.startAnimation(alphaAnimation);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Plain factory with no arguments, so isSearch keeps its default of true unless set on the
     * returned instance before its view is created.
     */
    public static AboutBuyMessageFragment getFragment(){
        AboutBuyMessageFragment fragment=new AboutBuyMessageFragment();
        return fragment;
    }
    
    /**
     * One adapter shared by every instance and built with the app's Gson converter. Each
     * requestData call creates a fresh service proxy from it.
     */
    private static RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("http://www.shop-api.example/app/").setConverter(GsonUtils.createConverGson()).build();
    /**
     * Builds the query from pageNo and pageSize at call time. It adds userid only when logged in
     * and does nothing while hasMore is false.
     */
    private void requestData(){
        if (hasMore) {
            Map<String, String> options = new HashMap<String, String>();
            options.put("pageid", String.valueOf(pageNo));
            options.put("pagesize", String.valueOf(pageSize));
            if (glApplication.isLogin()) {
                options.put("userid", String.valueOf(GlobleCache.getInst().getUser().userid));
            }
            GetFollowBuyService service = restAdapter.create(GetFollowBuyService.class);
            service.getFollowBuy(options, new Callback<FollowBuyDo>() {
                @Override
                public void success(FollowBuyDo followBuyDo, Response response) {
                    if (followBuyDo.result == 1) {
                        // Rounds the server's pagetotal up to whole pages. With pagetotal 45 and
                        // pageSize 20, 45/20 gives 2 and the remainder 5 bumps it to 3, so page 3
                        // ends paging. A pagetotal of 0 gives 0 pages, so page 1 already ends it.
                        int pagetotal = followBuyDo.data.page.pagetotal / pageSize;
                        if (followBuyDo.data.page.pagetotal % pageSize != 0) {
                            pagetotal++;
                        }
                        if (pageNo >= pagetotal) {
                            hasMore = false;
                            listView.setPullLoadEnable(false);
                        }
                        // Page 1 replaces the adapter contents, which is how a refresh drops the
                        // old rows.
                        if (pageNo == 1) {
                            adapter.removeAll();
                            // From here on, a non-empty first page's row count is used as pageSize. It
                            // applies to both the next request's "pagesize" parameter and the
                            // page-count division.
                            if (followBuyDo.data.rslist.size() > 0) {
                                pageSize = followBuyDo.data.rslist.size();
                            }
                        }
                        adapter.addAll(followBuyDo.data.rslist);
                    } else {
                        // On any other result the server's error text is shown, no rows are added
                        // and pageNo keeps its value.
                        Toast.makeText(getActivity(), followBuyDo.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again. Page 1 is never taken below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // The fragment may no longer be attached when the failure arrives, and the
                    // toast needs a Context.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Ends both pull animations and stamps the header with the current date and time. Callers run
     * it right after requestData returns, not when the response arrives.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String refreshTime = formatter.format(curDate);
        listView.setRefreshTime(refreshTime);
    }
    @Override
    public void onRefresh() {
        // Resets paging so requestData runs again for page 1, whose success handler clears the
        // adapter before adding rows.
        pageNo=1;
        hasMore=true;
        listView.setPullLoadEnable(true);

        // After 2000 ms the request is sent. notifyDataSetChanged then only redraws the rows
        // already present, because requestData returns before its response.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the delay, so the request picks up the new page number when
        // it runs.
        if (hasMore) {
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adapter.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Smooth scrolling is used from API level 8 (FROYO) on; older versions jump straight to the
     * position.
     */
    private void setListViewPos(int pos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            listView.smoothScrollToPosition(pos);
        } else {
            listView.setSelection(pos);
        }
    }
}
