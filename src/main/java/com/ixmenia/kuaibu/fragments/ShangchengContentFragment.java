/*
 * Shows one of three product listings in a grid, chosen by the "flag" argument: flag 0 calls
 * SupplyService.getSellList, and flags 1 and 2 call ProductsService.getMallList with typeid 0 or
 * 1. initData builds the request parameters and sends the request. Its callback hands a successful
 * page to updateView, which either replaces the grid's adapter or appends to the held list, then
 * recomputes that listing's page count and advances its page counter. Pull-to-refresh restarts
 * from page 1. Scrolling to the bottom requests the next page only while no request for that
 * listing is pending, using per-listing counters and busy flags that clearBusy and updateView
 * reset.
 */
package com.ixmenia.kuaibu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.AppConfig;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.supply.SupplyItem;
import com.ixmenia.kuaibu.models.supply.SupplyItemDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.ProductsService;
import com.ixmenia.kuaibu.network.service.SupplyService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.ShangchengGridAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShangchengContentFragment extends Fragment {

    private GridView mGvShangcheng;
    private Context context;
    private String inter;
    /**
     * Next page id to request for listings 0, 1 and 2; reset to 1 on refresh and advanced by
     * updateView after each successful load.
     */
    private int pages0 = 1;
    private int pages1 = 1;
    private int pages2 = 1;
    /**
     * Total item count last reported by the server for each listing.
     */
    private int pagetotal0 = 0;
    private int pagetotal1 = 0;
    private int pagetotal2 = 0;
    /**
     * Number of 12-item pages per listing; it starts at 1 so the first scroll load passes the
     * check before any count is known.
     */
    private int pageTotalSize0 = 1;
    private int pageTotalSize1 = 1;
    private int pageTotalSize2 = 1;
    /**
     * True while a scroll-triggered load for that listing is pending, so repeated onScroll calls
     * at the bottom do not send duplicate requests.
     */
    private boolean isRefreshing0 = false;
    private boolean isRefreshing1 = false;
    private boolean isRefreshing2 = false;
    private int flag = 0;//0:商城--- 1:全部商品--- 2：枪易购商品
    private int type = 0;//0默认 1快易购
    /**
     * User id from the arguments; when it is not positive, the request falls back to the cached
     * current user's id.
     */
    private int userId;
    private ShangchengGridAdapter mGvAdapter;
    /**
     * The list currently shown; pages loaded by scrolling are appended to its data.rslist.
     */
    private SupplyItemDo supplyItemGson;

    private User mCurrentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shangchengcontent, container, false);
        mGvShangcheng = (GridView) view.findViewById(R.id.gv_shangcheng_content);
        // Missing arguments read as 0, which gives listing 0 and the current-user fallback. The
        // first load asks for page id 0 and replaces the grid content.
        flag = getArguments().getInt("flag");
        userId = getArguments().getInt("userId");
        initData(1, flag, 0);
        final PtrClassicFrameLayout mRefreshFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.shangcheng_pull_refresh);
        mRefreshFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After 500 ms the current listing's page counter is reset to 1 and page 1 is
                // requested in replace mode.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flag == 0) {
                            pages0 = 1;
                            initData(1, flag, pages0);
                        } else if (flag == 1) {
                            pages1 = 1;
                            initData(1, flag, pages1);
                        } else if (flag == 2) {
                            pages2 = 1;
                            initData(1, flag, pages2);
                        }

                        // The Retrofit call is asynchronous, so the refresh header closes as soon
                        // as the request is sent, before the response arrives.
                        mRefreshFrameLayout.refreshComplete();
                    }
                }, 500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the library's default check of whether the grid can be pulled down
                // to start a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mGvShangcheng.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // onScroll runs repeatedly while the grid rests at the bottom; the busy flag set right
            // after each initData call blocks further requests until the response clears it.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Reached the bottom of the grid: load the next page if there is one
                if (totalItemCount > visibleItemCount && (firstVisibleItem + visibleItemCount) >= totalItemCount) {

                    // The totalItemCount > visibleItemCount test keeps a grid that fits on screen
                    // from loading; with 12 items, 8 visible and the first visible at 4, 4 + 8 >=
                    // 12, so the page in pages0 is requested if it is within the page count.
                    if (flag == 0 && !isRefreshing0 && pages0 <= pageTotalSize0) {
                        initData(-1, flag, pages0);
                        isRefreshing0 = true;

                    } else if (flag == 1 && !isRefreshing1 && pages1 <= pageTotalSize1) {
                        initData(-1, flag, pages1);
                        isRefreshing1 = true;
                    } else if (flag == 2 && !isRefreshing2 && pages2 <= pageTotalSize2) {
                        initData(-1, flag, pages2);
                        isRefreshing2 = true;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity context used for toasts and the adapter; the current user is read once here,
        // before onCreateView sends the first request.
        context = getActivity();
        mCurrentUser = GlobleCache.getInst().getUser();
    }

    /**
     * The bundle is expected to carry the int values "flag" and "userId", which onCreateView
     * reads.
     */
    public static ShangchengContentFragment newInstance(Bundle bundle) {
        ShangchengContentFragment fragment = new ShangchengContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ispullordown is 1 to replace the grid's data and -1 to append a page; flag selects the
     * service and typeid, and pageid is sent as given.
     */
    private void initData(final int ispullordown, final int flag, int pageid) {
        Map<String, String> datas = new HashMap<>();
        // The token is sent only when one is cached.
        if (GlobleCache.getInst().getToken() != null) {
            datas.put("token", GlobleCache.getInst().getToken());
        }
        if (userId > 0) {
            datas.put("userid", "" + userId);
        } else if (mCurrentUser != null) {
            datas.put("userid", "" + mCurrentUser.userid);
        }
        datas.put("vip", "0");
        datas.put("pageid", "" + pageid);
        // This page size must match the divisor 12 in updateView's page-count math.
        datas.put("pagesize", "12");
        // A new RestAdapter with the Gson converter is built for every request.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.shop-service.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        if (flag == 0) {//商城
            inter = AppConfig.yhd_get_gongying;
            type = 0;
        } else if (flag == 1) {//全部商品
            inter = AppConfig.yhd_get_mall;
            type = 0;
        } else {//枪易购
            inter = AppConfig.yhd_get_mall;
            type = 1;
        }
        if (flag == 0) {
            datas.put("typeid", "0");
            SupplyService service = restAdapter.create(SupplyService.class);
            service.getSellList(datas, new Callback<SupplyItemDo>() {
                @Override
                public void success(SupplyItemDo supplyItemDo, Response response) {
                    // Any result other than 1 counts as a server error: the busy flag is cleared
                    // so scrolling can retry, and the server's error text is shown.
                    if (supplyItemDo.result == 1) {
                        updateView(supplyItemDo, ispullordown, flag);
                    } else {
                        clearBusy(flag);
                        Toast.makeText(context, supplyItemDo.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On network failure the busy flag is cleared, so the next scroll to the
                    // bottom retries the same page.
                    clearBusy(flag);
                    Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (flag == 1) {
                datas.put("typeid", "0");//0:全部商品  1:枪易购
            } else {
                datas.put("typeid", "1");//0:全部商品  1:枪易购
            }

            final ProductsService service = restAdapter.create(ProductsService.class);
            // Handled the same way as the supply call, for the mall listings.
            service.getMallList(datas, new Callback<SupplyItemDo>() {
                @Override
                public void success(SupplyItemDo supplyItemDo, Response response) {
                    if (supplyItemDo.result == 1) {
                        updateView(supplyItemDo, ispullordown, flag);
                    } else {
                        clearBusy(flag);
                        Toast.makeText(context, supplyItemDo.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    clearBusy(flag);
                    Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Clears the pending-request flag for one listing without touching its page counter.
     */
    private void clearBusy(int flag) {
        if (flag == 0) {
            isRefreshing0 = false;
        } else if (flag == 1) {
            isRefreshing1 = false;
        } else if (flag == 2) {
            isRefreshing2 = false;
        }
    }

    private void updateView(SupplyItemDo supplyItemDo, int ispullordown, int flag) {

        // Replace mode keeps the response as the held list and builds a new adapter for it.
        if (ispullordown == 1) {
            supplyItemGson = supplyItemDo;
            mGvAdapter = new ShangchengGridAdapter(context, supplyItemGson, flag);
            mGvShangcheng.setAdapter(mGvAdapter);
        } else if (ispullordown == -1) {   //加载更多
            // A null page is replaced by one with an empty list, so the append loop adds nothing.
            if (supplyItemDo == null) {
                supplyItemDo = new SupplyItemDo();
                supplyItemDo.data.rslist = new ArrayList<>();


            }
            // Only items are appended; the held list keeps the page info of the last replace load,
            // which the page math below reads.
            for (SupplyItem item : supplyItemDo.data.rslist) {
                supplyItemGson.data.rslist.add(item);
            }
            //刷新列表
            mGvAdapter.setSupplyItemGson(supplyItemGson);
            mGvAdapter.notifyDataSetChanged();
        }
        switch (flag) {
            case 0:
                if (supplyItemGson != null) {
                    // The page count is the total rounded up to whole 12-item pages: 30 items
                    // gives 30 / 12 = 2, plus 1 for the remainder 6, so 3 pages.
                    pagetotal0 = supplyItemGson.data.page.pagetotal;
                    pageTotalSize0 = pagetotal0 / 12;
                    if (pagetotal0 % 12 != 0) {
                        pageTotalSize0++;

                    }
                    // The counter stops at one past the last page; with 3 pages it moves 2, 3, 4,
                    // and 4 > 3 then fails the onScroll check, which ends scroll loads.
                    if (pages0 <= pageTotalSize0) {
                        pages0++;
                    }
                }
                // Cleared last, so a scroll load can start again.
                isRefreshing0 = false;
                break;
            case 1:
                // Same page math for listing 1 and, below, for listing 2.
                pagetotal1 = supplyItemGson.data.page.pagetotal;
                pageTotalSize1 = pagetotal1 / 12;
                if (pagetotal1 % 12 != 0) {
                    pageTotalSize1++;
                }
                if (pages1 <= pageTotalSize1) {
                    pages1++;
                }
                isRefreshing1 = false;
                break;
            case 2:
                pagetotal2 = supplyItemGson.data.page.pagetotal;
                pageTotalSize2 = pagetotal2 / 12;
                if (pagetotal2 % 12 != 0) {
                    pageTotalSize2++;
                }
                if (pages2 <= pageTotalSize2) {
                    pages2++;
                }
                isRefreshing2 = false;
                break;
            default:
                break;
        }


    }
}
