/*
 * Shows one page-by-page list of buyer or seller orders, either unfinished (status codes
 * "1,2,3,7") or finished ("4,8,9"), fetched 20 at a time from a remote order-list endpoint.
 * onCreateView picks the adapter and status string from the fragment arguments, then initData
 * resets to page 1 and requestData sends the query. The success callback clears the adapter on
 * page 1 and appends rows on later pages. The fields pageNo, hasMore and isLoading are shared by
 * the scroll listener, pull-to-refresh and load-more, and a failed later page steps pageNo back so
 * the same page is asked for again.
 */
package com.ixmenia.kuaibu.fragments.order;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.fragments.BaseFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.order.OrderListDo;
import com.ixmenia.kuaibu.network.service.GetOrderListService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.order.BuyerOrderFinishAdapter;
import com.ixmenia.kuaibu.views.adapters.order.BuyerOrderUnfinishAdapter;
import com.ixmenia.kuaibu.views.adapters.order.OrderAdapter;
import com.ixmenia.kuaibu.views.adapters.order.SellerOrderUnfinishAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import in.srain.cube.util.CLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderFragment extends BaseFragment implements XListView.IXListViewListener {

    private static final String TAG = OrderFragment.class.getSimpleName();

    /**
     * Values for the "type" argument; any value other than UNFINISH gets the finished-orders
     * adapter and status list.
     */
    public static final int UNFINISH = 1;
    public static final int FINISH = 2;

    /**
     * Assigned once in onCreateView; every adapter used here is driven through removeAll, addAll
     * and setRefreshListener.
     */
    private OrderAdapter adaptor;

    private XListView listView;
    private Handler mHandler;

    /**
     * 1-based page sent as "pageid"; it is raised before a next-page request and lowered again if
     * that request fails.
     */
    private int pageNo = 1;

    /**
     * Cleared once a response shows the current page is the last; requestData does nothing while
     * it is false, and initData sets it back.
     */
    private boolean hasMore = true;

    /**
     * Set synchronously in requestData and cleared in every callback branch, so the scroll checks
     * cannot fire a second request for the same page while one is pending.
     */
    private boolean isLoading = false;

    /**
     * Comma-separated order status codes sent as "status", chosen by the tab type.
     */
    private String status;

    /**
     * Sent as "type"; "seller" only changes the adapter on the unfinished tab.
     */
    private String userType = "buyer";

    /**
     * Stores both values in the arguments Bundle that onCreateView reads; without setArguments,
     * getArguments() would return null there.
     */
    public static OrderFragment newInstance(int type, String userType) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("userType", userType);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.swipex_listview, container, false);
        listView = (XListView) rootView.findViewById(R.id.listView);

        int type = getArguments().getInt("type", OrderFragment.UNFINISH);
        userType = getArguments().getString("userType", "buyer");

        if (type == OrderFragment.UNFINISH) {
            // The finished tab always uses the buyer adapter, whatever userType is.
            if (userType.equals("seller")) {
                adaptor = new SellerOrderUnfinishAdapter(getActivity());
            } else {
                adaptor = new BuyerOrderUnfinishAdapter(getActivity());
            }

            // Lets the adapter trigger a full reload from page 1.
            adaptor.setRefreshListener(new OrderManger.RefreshListener() {
                @Override
                public void refreshData() {
                    initData();
                }
            });

            status = "1,2,3,7";
        } else {
            adaptor = new BuyerOrderFinishAdapter(getActivity());

            adaptor.setRefreshListener(new OrderManger.RefreshListener() {
                @Override
                public void refreshData() {
                    initData();
                }
            });

            status = "4,8,9";
        }


        listView.setAdapter(adaptor);

        // Enabled up front; the success callback turns it off once the last page has arrived.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();

        // The first page is requested before the scroll listener is attached.
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Loads the next page when no request is in flight, more pages remain and the
                // last order row is visible.
                if (!isLoading && hasMore && adaptor.getCount() > 0 && absListView.getLastVisiblePosition() >= adaptor.getCount()) {
                    pageNo++;
                    requestData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Same test as onScrollStateChanged but run on every scroll callback; isLoading,
                // set before requestData returns, keeps the two paths from both advancing pageNo
                // for one page.
                if (!isLoading && hasMore && adaptor.getCount() > 0 && absListView.getLastVisiblePosition() >= adaptor.getCount()) {
                    pageNo++;
                    requestData();
                }
            }
        });

        return rootView;
    }

    /**
     * Old rows stay visible until page 1 succeeds, because the adapter is only cleared inside the
     * success callback.
     */
    public void initData() {
        this.hasMore = true;
        listView.setPullLoadEnable(true);
        this.pageNo = 1;
        requestData();
    }

    private void requestData() {

        // Stops requests past the last page; isLoading is left unchanged in that case.
        if (!hasMore) {
            return;
        }

        isLoading = true;

        // pagesize is fixed at 20, matching the page arithmetic in the success callback.
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageid", String.valueOf(this.pageNo));
        data.put("pagesize", "20");
        data.put("type", this.userType);
        data.put("status", this.status);
        data.put("token", GlobleCache.getInst().getToken());

        // A new RestAdapter and service proxy are built on every request.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.textile-shop.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();

        GetOrderListService service = restAdapter.create(GetOrderListService.class);
        // Retrofit 1 on Android delivers these callbacks on the main thread, so the adapter and
        // list view can be touched directly.
        service.getOrderList(data, new Callback<OrderListDo>() {
            @Override
            public void success(OrderListDo orderListDo, Response response) {
                if (orderListDo.result == 1) {
                    // pagetotal is the item count; round up to pages of 20
                    int total = orderListDo.data.page.pagetotal / 20;
                    if (orderListDo.data.page.pagetotal % 20 != 0) {
                        total++;
                    }

                    // Example: pagetotal 45 gives 45/20 = 2 plus 1 for the remainder, so 3 pages
                    // and hasMore turns false on page 3; pagetotal 0 gives 0 pages, so page 1
                    // already ends paging.
                    if (pageNo >= total) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }

                    // Only a page-1 response replaces the list; later pages append.
                    if (pageNo == 1) {
                        adaptor.removeAll();
                    }

                    adaptor.addAll(orderListDo.data.rslist);

                    isLoading = false;

                } else {
                    // getActivity() is null once the fragment is detached, so the toast is skipped
                    // then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), orderListDo.error, Toast.LENGTH_SHORT).show();
                    }
                    // Undoes the increment so the next scroll asks for the same page; page 1 is
                    // never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    isLoading = false;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
                CLog.e(TAG, error.getMessage());
                if (pageNo > 1) {
                    pageNo--;
                }

                isLoading = false;
            }
        });
    }

    /**
     * Stops both the header and footer indicators and stamps the current time as the last refresh.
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
        // After 2 s the reload is only sent; notifyDataSetChanged and onLoad run at once, so the
        // indicator stops before the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // The page is advanced now, but the request is only sent after the 2 s delay.
            ++pageNo;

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
