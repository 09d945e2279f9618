/*
 * Shows a paged list of one user's orders for a single status, for either the buyer or the seller
 * side. The intent extras choose the side and the status, and these set the title and the adapter.
 * initData resets paging to page 1, and requestData asks GetOrderListService for 20 orders per
 * page. Scrolling to the end, pull-to-load, pull-to-refresh and the adapter's refresh listener all
 * call back into these two methods, which share the pageNo, hasMore and isLoading fields. A
 * successful page-1 response replaces the adapter's rows, and later pages append to them.
 */
package com.ixmenia.kuaibu.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.enums.OrderStatusType;
import com.ixmenia.kuaibu.models.order.OrderListDo;
import com.ixmenia.kuaibu.network.service.GetOrderListService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.order.BuyerOrderStatusAdapter;
import com.ixmenia.kuaibu.views.adapters.order.OrderAdapter;
import com.ixmenia.kuaibu.views.adapters.order.SellerOrderStatusAdapter;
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

public class OrderStatusManager extends BaseActivity implements XListView.IXListViewListener {

    @ViewInject(R.id.list_order)
    private XListView listView;
    @ViewInject(R.id.main_head_title)
    private TextView mtitletxt;
    /**
     * Holds either a BuyerOrderStatusAdapter or a SellerOrderStatusAdapter, chosen once in
     * onCreate from userType.
     */
    private OrderAdapter adaptor;
    private Handler mHandler;
    /**
     * Falls back to buyer when the intent gives no value; any other non-empty value selects the
     * seller adapter.
     */
    private String userType = "buyer";
    private String status;
    /**
     * Set while a page request is in flight so the scroll listener does not start another one;
     * every response branch clears it.
     */
    private boolean isLoading = false;
    /**
     * Becomes false after the last page is loaded; initData sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * One-based page number sent as pageid. It is raised before a next-page request and lowered
     * again if that request fails.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_status);
        ViewUtils.inject(this);
        finish(R.id.head_title_left);
        // Default title, kept only when status matches none of the four known status types below.
        mtitletxt.setText("订单");
        userType = getIntent().getStringExtra("userType");
        status = getIntent().getStringExtra("orderStatus");
        if (TextUtils.isEmpty(userType)) {
            userType = "buyer";
        }
        // A missing status defaults to the PAY list.
        if (TextUtils.isEmpty(status)) {
            status = OrderStatusType.PAY.toString();
        }
        if (OrderStatusType.PAY.toString().equals(status)) {
            mtitletxt.setText(R.string.order_status_pay);
        } else if (OrderStatusType.SEND.toString().equals(status)) {
            mtitletxt.setText(R.string.order_status_send);
        } else if (OrderStatusType.RECEIVE.toString().equals(status)) {
            mtitletxt.setText(R.string.order_status_receive);
        } else if (OrderStatusType.REFUND.toString().equals(status)) {
            mtitletxt.setText(R.string.order_status_refund);
        }
        if (userType.equals("buyer")) {
            adaptor = new BuyerOrderStatusAdapter(this);
        } else {
            adaptor = new SellerOrderStatusAdapter(this);
            // The seller's receive list has its own title, which replaces the one set above.
            if (OrderStatusType.RECEIVE.toString().equals(status)) {
                mtitletxt.setText(R.string.order_status_sell_receive);
            }
        }
        // Lets the adapter ask for a full reload starting from page 1.
        adaptor.setRefreshListener(new OrderManger.RefreshListener() {
            @Override
            public void refreshData() {
                initData();
            }
        });
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // Page 1 is requested before the scroll listener is attached.
        initData();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isLoading) {
                    // Requests the next page once the last visible position reaches the adapter's
                    // item count, but only when no request is in flight and more pages remain.
                    if (hasMore && adaptor.getCount() > 0 && view.getLastVisiblePosition() >= adaptor.getCount()) {
                        pageNo++;
                        requestData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading) {
                    // Runs the same check as onScrollStateChanged, but on every scroll event as
                    // well as on state changes.
                    if (hasMore && adaptor.getCount() > 0 && view.getLastVisiblePosition() >= adaptor.getCount()) {
                        pageNo++;
                        requestData();
                    }
                }
            }
        });
    }

    /**
     * Launcher whose extra keys match the ones read in onCreate.
     */
    public static void start(Context context, String userType, String status) {
        Intent starter = new Intent(context, OrderStatusManager.class);
        starter.putExtra("userType", userType);
        starter.putExtra("orderStatus", status);
        context.startActivity(starter);
    }

    /**
     * Restarts paging: turns pull-to-load back on and requests page 1, whose response replaces the
     * adapter's rows.
     */
    public void initData() {
        hasMore = true;
        listView.setPullLoadEnable(true);
        pageNo = 1;
        requestData();
    }

    private void requestData() {
        // Does nothing once the last page is reached, and isLoading is left unchanged.
        if (hasMore) {
            isLoading = true;
            Map<String, String> data = new HashMap<>();
            data.put("pageid", String.valueOf(pageNo));
            // The page size of 20 must match the divisor used in success to compute the page
            // count.
            data.put("pagesize", "20");
            data.put("type", userType);
            data.put("status", status);
            data.put("token", GlobleCache.getInst().getToken());
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("https://www.fabric-market.example/app/")
                    .setConverter(GsonUtils.createConverGson())
                    .build();
            GetOrderListService service = restAdapter.create(GetOrderListService.class);
            service.getOrderList(data, new Callback<OrderListDo>() {
                @Override
                public void success(OrderListDo orderListDo, Response response) {
                    if (orderListDo.result == 1) {
                        // Rounds up to whole pages. With a pagetotal of 45, 45/20 gives 2, and the
                        // remainder of 5 raises it to 3, so loading page 3 ends paging.
                        int pagetotal = orderListDo.data.page.pagetotal / 20;
                        if (orderListDo.data.page.pagetotal % 20 != 0) {
                            pagetotal++;
                        }
                        if (pageNo >= pagetotal) {
                            hasMore = false;
                            listView.setPullLoadEnable(false);
                        }
                        // Page 1 replaces the rows on the initial load or a refresh; later pages
                        // append.
                        if (pageNo == 1) {
                            adaptor.removeAll();
                        }
                        adaptor.addAll(orderListDo.data.rslist);
                        isLoading = false;
                    } else {
                        showShortToast(orderListDo.error);
                        // Undoes the increment made before a next-page request so the same page is
                        // requested again; page 1 is never decremented.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        isLoading = false;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network failure: shows a toast, logs the message and applies the same page
                    // rollback as a server error.
                    showShortToast(getString(R.string.network_unavailable));
                    CLog.e(TAG, error.getMessage());
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Stops both pull animations and stamps the list header with the current time.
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
        // The reload runs after 2 seconds on the main-thread Handler. notifyDataSetChanged and
        // onLoad then run as soon as the request is sent, not when its response arrives.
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
        // pageNo is raised now and sent by requestData after the 2 second delay. When no pages
        // remain, pull-to-load is simply switched off.
        if (hasMore) {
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
