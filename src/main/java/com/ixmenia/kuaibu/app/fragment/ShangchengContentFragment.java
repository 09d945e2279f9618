/*
 * Shows one paged grid of supply items and adds pull-to-refresh and load-more-on-scroll. The
 * "flag" argument is fixed for each instance and picks which of three sets of paging fields,
 * request endpoint and type id apply. Both gestures call initData, which posts a form request and,
 * in its callback, either replaces the grid adapter (first load or refresh) or appends the new
 * rows to the shared supplyItemGson list. After each response the page count is worked out from
 * the reported item total, and the matching page counter and busy flag are updated.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.adaptor.ShangchengGridAdapter;
import com.ixmenia.kuaibu.bean.gson.SupplyItemGson;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.net.model.user.User;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.utils.NetWorkUtil;
import com.ixmenia.kuaibu.utils.YhdConstant;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class ShangchengContentFragment extends Fragment {
    /**
     * Next page number to request for each flag; it is reset to 1 on refresh and moves forward
     * after each loaded response.
     */
    private int pages0 = 1, pages1 = 1, pages2 = 1;
    /**
     * Total item count last reported by the server for each flag; the page counts are derived from
     * it.
     */
    private int pagetotal0 = 0, pagetotal1 = 0, pagetotal2 = 0;
    private GridView mGvShangcheng;
    private int userId;
    /**
     * Number of pages of 12 items for each flag; load-more stops once the matching page counter
     * goes past it.
     */
    private int pageTotalSize0 = 1, pageTotalSize1 = 1, pageTotalSize2 = 1;
    /**
     * Busy flags that stop a second load-more from starting while one is still in flight for the
     * same flag.
     */
    private boolean isRefreshing0 = false, isRefreshing1 = false, isRefreshing2 = false;
    /**
     * supplyItemGson holds the list shown in the grid, and load-more pages are appended to it. The
     * numbered copies keep the last list seen for each flag.
     */
    private SupplyItemGson supplyItemGson, supplyItemGson0, supplyItemGson1, supplyItemGson2;
    private ShangchengGridAdapter mGvAdapter;
    /**
     * type is sent as the request's typeid and is set in initData from flag.
     */
    private int flag = 0, type = 0;
    private String inter;
    private Context context;
    private User mCurrentUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shangchengcontent, container, false);
        mGvShangcheng = (GridView) view.findViewById(R.id.gv_shangcheng_content);
        // getArguments() must not be null here, so the fragment has to be created through
        // newInstance with a bundle holding "flag" and "userId".
        flag = getArguments().getInt("flag");
        userId = getArguments().getInt("userId");
        // The first load replaces the adapter and sends page id 0. Its response still advances the
        // page counter, so the next load-more asks for page 2.
        initData(1,flag,0);
        final PtrClassicFrameLayout mRefreshFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.shangcheng_pull_refresh);
        mRefreshFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The half-second delay runs first. refreshComplete then hides the header once the
                // request has been sent, without waiting for the response.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (flag == 0) {
                            pages0 = 1;
                            initData(1,flag, pages0);
                        } else if (flag == 1) {
                           pages1 = 1;
                            initData(1,flag, pages1);
                        } else if (flag == 2) {
                            pages2 = 1;
                            initData(1,flag, pages2);
                        }
                        mRefreshFrameLayout.refreshComplete();
                    }
                }, 500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mGvShangcheng.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only reacts when the grid holds more rows than fit on screen, so a short list
                // does not start paging at once.
                if (totalItemCount > visibleItemCount) {
                    // This is true when the last visible row is the last row, for example first 8
                    // plus visible 4 with a total of 12.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (flag == 0 && !isRefreshing0 && pages0 <= pageTotalSize0) {
                            // Cleared in the response callback's switch, whatever the result, or
                            // in initData when no request is sent.
                            isRefreshing0 = true;
                            initData(-1,flag, pages0);
                        } else if (flag == 1 && !isRefreshing1 && pages1 <= pageTotalSize1) {
                            isRefreshing1 = true;
                            initData(-1,flag, pages1);
                        } else if (flag == 2 && !isRefreshing2 && pages2 <= pageTotalSize2) {
                            isRefreshing2 = true;
                            initData(-1,flag, pages2);
                        }

                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        mCurrentUser=GlobleCache.getInst().getUser();
    }

    /**
     * Attaches the bundle as arguments. onCreateView reads "flag" and "userId" from them.
     */
    public static ShangchengContentFragment newInstance(Bundle bundle) {
        ShangchengContentFragment fragment = new ShangchengContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ispullordown is 1 to replace the shown list and -1 to append a page. flag selects the paging
     * fields and the endpoint, and pageid is sent as-is. onCreate must have run first so that
     * context and mCurrentUser are set.
     */
    private void initData(final int ispullordown, final int flag, int pageid) {
        if(NetWorkUtil.isNetWork(context)) {
            HttpClientUtil httpClientUtil = new HttpClientUtil();
            httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                @Override
                public void OnGetData(String result) {
                    Log.i("yhshangchengone", "" + result);
                    // A replacing load counts as loaded even if it fails. A load-more counts only
                    // after a result of 1.
                    boolean pageLoaded = ispullordown != -1;
                    if (result == null) {
                        Toast.makeText(getActivity(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (ispullordown==1){
                            supplyItemGson= GsonUtils.jsonToBean(result, SupplyItemGson.class);
                            // The adapter is replaced only when the response reports a result of
                            // 1. Otherwise the old grid stays and a toast is shown.
                            if (supplyItemGson.result==1) {
                                mGvAdapter = new ShangchengGridAdapter(context,supplyItemGson,flag);
                                mGvShangcheng.setAdapter(mGvAdapter);
                            }else{
                                Toast.makeText(getActivity(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                            }
                        } else if(ispullordown==-1){
                            SupplyItemGson newsGson=GsonUtils.jsonToBean(result, SupplyItemGson.class);
                            if (newsGson.result==1) {
                                Log.i("fangjie", "load ："+newsGson.data.rslist.size());
                                pageLoaded = true;
                                // Rows are appended to the list already held by the adapter, and
                                // then the adapter is pointed at it again and refreshed.
                                for (SupplyItemGson.SupplyItem item : newsGson.data.rslist) {
                                    supplyItemGson.data.rslist.add(item);
                                }
                            mGvAdapter.setSupplyItemGson(supplyItemGson);
                            mGvAdapter.notifyDataSetChanged();
                           }else {
                                Toast.makeText(getActivity(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // This runs for every response, null or not, so the busy flag for this flag is
                    // always cleared.
                    switch (flag) {
                        case 0 :
                            if (supplyItemGson!=null) {
                                pagetotal0= supplyItemGson.data.page.pagetotal;
                                supplyItemGson0 = supplyItemGson;
                                // The page count is the item total divided by the page size and
                                // rounded up. For example, a total of 30 gives 30/12 = 2 with a
                                // remainder of 6, so 3 pages.
                                pageTotalSize0 = pagetotal0 / 12;
                                if (pagetotal0 % 12 != 0) {
                                    pageTotalSize0++;
                                }
                                // The counter can end one past the page count, for example 4 when
                                // there are 3 pages. After that the load-more condition in
                                // onScroll fails.
                                if (pageLoaded && pages0 <= pageTotalSize0) {
                                    pages0++;
                                }
                            }
                            isRefreshing0 = false;
                            break;
                        case 1 :
                            if (supplyItemGson!=null) {
                                pagetotal1 = supplyItemGson.data.page.pagetotal;
                                supplyItemGson1 = supplyItemGson;
                                pageTotalSize1 = pagetotal1 / 12;
                                if (pagetotal1 % 12 != 0) {
                                    pageTotalSize1++;
                                }
                                if (pageLoaded && pages1 <= pageTotalSize1) {
                                    pages1++;
                                }
                            }
                            isRefreshing1 = false;
                            break;
                        case 2:
                            if (supplyItemGson!=null) {
                                pagetotal2 = supplyItemGson.data.page.pagetotal;
                                supplyItemGson2 = supplyItemGson;
                                pageTotalSize2 = pagetotal2 / 12;
                                if (pagetotal2 % 12 != 0) {
                                    pageTotalSize2++;
                                }
                                if (pageLoaded && pages2<= pageTotalSize2) {
                                    pages2++;
                                }
                            }
                            isRefreshing2 = false;
                            break;
                    }
                }
            });
            Map<String, String> datas = new HashMap<>();
            // The token is sent only when one is cached.
            if (GlobleCache.getInst().getToken() != null) {
                datas.put("token", GlobleCache.getInst().getToken());
            }
            // A positive userId from the arguments takes priority, and the cached current user is
            // the fallback. If neither is present, no userid is sent.
            if (userId > 0) {
                datas.put("userid", "" + userId);
            } else if (mCurrentUser != null) {
                datas.put("userid", "" + mCurrentUser.userid);
            }
            datas.put("vip", "0");
            datas.put("pageid", "" + pageid);
            // This page size must match the divisor 12 used in the callback to count pages.
            datas.put("pagesize", "12");
            // Flag 0 uses its own endpoint with type 0. Flag 1 uses the other endpoint with type
            // 0, and any other flag uses that same endpoint with type 1.
            if (flag == 0) {//供应
                inter = YhdConstant.yhd_get_gongying;
                type = 0;
            } else if (flag == 1) {
                inter = YhdConstant.yhd_get_mall;
                type = 0;
            } else {
                inter = YhdConstant.yhd_get_mall;
                type = 1;
            }
            datas.put("typeid", "" + type);
            // Exceptions from the request are only printed. In that case no callback runs, so the
            // load-more busy flag is cleared here.
            try {
                httpClientUtil.postRequest("https://www.fabricmarket.example/app/" + inter, datas);
            } catch (Exception e) {
                e.printStackTrace();
                if (ispullordown == -1) {
                    clearLoadMoreFlag(flag);
                }
            }
        } else if (ispullordown == -1) {
            clearLoadMoreFlag(flag);
        }
    }

    /**
     * Clears only the busy flag of the given flag, and does nothing for values outside 0 to 2.
     * Only load-more paths call it, because replacing loads never set these flags.
     */
    private void clearLoadMoreFlag(int flag) {
        if (flag == 0) {
            isRefreshing0 = false;
        } else if (flag == 1) {
            isRefreshing1 = false;
        } else if (flag == 2) {
            isRefreshing2 = false;
        }
    }
}
