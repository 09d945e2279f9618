/*
 * Pages a shop list into an XListView. onCreateView reads the vip and keyword arguments and loads
 * page 1. Pull-to-refresh starts again from page 1, and pull-up asks for the next page.
 * requestData sends a DianPuRequest through HttpHelper: a success clears the adapter on page 1 and
 * then appends the rows, and a failure rolls pageNo back. The refresh, the load-more and both
 * response callbacks share pageNo and hasMore.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuDo;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuRequest;
import com.ixmenia.kuaibu.views.adapters.CompanyListAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

//店铺列表
public class DianPuFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private Handler mHandler;
    private CompanyListAdapter adaptor;
    private int vip;//vip,0:全部  1：vip
    private String keyword;
    /**
     * 1-based number of the page last asked for. onLoadMore raises it before the request is sent,
     * so onFailure may have to lower it again.
     */
    private int pageNo = 1;
    /**
     * Once false, requestData sends nothing and pull-up stays off until onRefresh sets it back to
     * true.
     */
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_list, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        adaptor = new CompanyListAdapter(getActivity());
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // Expects the arguments set by getFragment; with no "vip" entry the whole list (0) is
        // shown.
        vip = getArguments().getInt("vip", 0);
        keyword = getArguments().getString("keyword");
        requestData();
        return view;
    }

    /**
     * @param type    vip: 0 all shops, 1 VIP shops only
     * @param keyword 搜索关键字, "" for none
     */
    public static DianPuFragment getFragment(int type, String keyword) {
        DianPuFragment fragment = new DianPuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", type);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestData() {
        if (hasMore) {
            DianPuRequest xHttpRequest = new DianPuRequest();
            xHttpRequest.setParams(pageNo, vip, keyword, "");
            // Kept so onFailure can tell whether pageNo has moved since this request, for example
            // after a refresh reset it to 1.
            final int requestedPage = pageNo;
            HttpHelper.request(xHttpRequest, DianPuDo.class, new HttpHelper.Callback<DianPuDo>() {
                @Override
                public void onSuccess(DianPuDo dianpu) {
                    // pagetotal is the record count; 20 per page, rounded up.
                    int pagetotal = dianpu.page.pagetotal / 20;
                    // For example, 45 records give 45/20 = 2 with remainder 5, so 3 pages; 40
                    // records give exactly 2; 0 records give 0, and page 1 >= 0 ends paging at
                    // once.
                    if (dianpu.page.pagetotal % 20 != 0) {
                        pagetotal++;
                    }
                    if (pageNo >= pagetotal) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // Page 1 replaces the rows, so a refresh does not append the list a second
                    // time.
                    if (pageNo == 1) {
                        adaptor.removeAll();
                    }
                    adaptor.addAll(dianpu.rslist);
                    adaptor.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // For example, a load-more moves pageNo from 2 to 3 and that request fails:
                    // pageNo goes back to 2, so the next pull asks for page 3 again. Page 1 is
                    // never lowered.
                    if (requestedPage > 1 && pageNo == requestedPage) {
                        pageNo--;
                    }
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 结束刷新和加载,更新刷新时间
     */
    private void onLoad() {
        // Both indicators are stopped because onLoad serves refresh and load-more alike.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        listView.setRefreshTime(formatter.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void onRefresh() {
        // Refresh reloads from the first page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores paging, since an earlier last page may have turned pull-up off.
                pageNo = 1;
                hasMore = true;
                listView.setPullLoadEnable(true);
                requestData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    onLoad();
                }
            }, 2000);
        } else {
            // No more pages: nothing is asked for and pull-up stays off.
            listView.setPullLoadEnable(false);
        }
    }
}
