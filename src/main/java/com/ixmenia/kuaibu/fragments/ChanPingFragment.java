/*
 * Shows a paged product list. getFragment stores the type, keyword and catid as arguments, and
 * onCreateView reads them, sets up the XListView and requests the first page. requestData sends
 * typeid, the optional keyword and catid, pageid and pagesize 20 through HttpHelper while a
 * loading dialog is shown. On success, page 1 replaces the rows, later pages append to them, and
 * pull-up loading is switched off after the last page. Pull-down refresh and pull-up load-more
 * wait 2 s, adjust pageNo and hasMore, then call requestData.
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
import com.ixmenia.kuaibu.network.model.chanping.ChanPingDo;
import com.ixmenia.kuaibu.network.model.chanping.ChanPingRequest;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.ChanPingAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//产品列表
public class ChanPingFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private Handler mHandler;
    private ChanPingAdaptor adaptor;
    private Mdialog loadingDialog;
    private int typeId;//请求参数typeid
    private String keyword;
    private String catId;//分类ID
    private int pageNo = 1;
    /**
     * This becomes false once the last page has arrived; requestData sends nothing while it is
     * false, and refresh sets it back to true.
     */
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_list, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        adaptor = new ChanPingAdaptor();
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // An absent "type" argument gives typeid 0.
        typeId = getArguments().getInt("type", 0);
        keyword = getArguments().getString("keyword");
        catId = getArguments().getString("catid");
        requestData();
        return view;
    }

    /**
     * @param type    作为typeid请求参数
     * @param keyword 搜索关键字, null or "" for none
     * @param catId   分类ID, null or "" for none
     */
    public static ChanPingFragment getFragment(int type, String keyword, String catId) {
        ChanPingFragment fragment = new ChanPingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("keyword", keyword);
        bundle.putString("catid", catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestData() {
        // With no pages left, no dialog opens and no request is sent.
        if (hasMore) {
            loadingDialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            // The final local lets the callbacks dismiss the dialog this request opened, even if a
            // later request has replaced loadingDialog.
            final Mdialog dialog = loadingDialog;
            Map<String, String> data = new HashMap<>();
            data.put("typeid", "" + typeId);
            // A null or empty keyword or catid is left out of the form instead of being sent
            // empty.
            if (keyword != null && !keyword.equals("")) {
                data.put("keyword", keyword);
            }
            if (catId != null && !catId.equals("")) {
                data.put("catid", catId);
            }
            // pageid counts from 1; for example, the second load-more after the first page sends
            // "3".
            data.put("pageid", "" + pageNo);
            data.put("pagesize", "20");
            ChanPingRequest xHttpRequest = new ChanPingRequest();
            xHttpRequest.setMapParams(data);

            HttpHelper.request(xHttpRequest, ChanPingDo.class, new HttpHelper.Callback<ChanPingDo>() {
                @Override
                public void onSuccess(ChanPingDo chanping) {
                    dialog.dismiss();
                    // pagetotal is the record count; 20 per page, rounded up.
                    int pagetotal = chanping.page.pagetotal / 20;
                    if (chanping.page.pagetotal % 20 != 0) {
                        pagetotal++;
                    }
                    // For example, a pagetotal of 41 gives 3 pages, so once page 3 arrives,
                    // pull-up loading is switched off.
                    if (pageNo >= pagetotal) {
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // Page 1 replaces the rows, so a refresh does not duplicate the ones already
                    // shown.
                    if (pageNo == 1) {
                        adaptor.removeAll();
                    }
                    adaptor.addAll(chanping.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    dialog.dismiss();
                    // A failed load-more steps pageNo back, so the next pull asks for the same
                    // page again; page 1 never goes below 1.
                    if (pageNo > 1) {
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
                // The reset happens inside the delayed task, 2 s after the pull, and not when the
                // pull starts.
                pageNo = 1;
                hasMore = true;
                listView.setPullLoadEnable(true);
                requestData();
                // onLoad runs as soon as the request is sent, so the header stops and the refresh
                // time is set before the data arrives.
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // pageNo moves forward at once, but the request for it is sent only 2 s later.
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    onLoad();
                }
            }, 2000);
        } else {
            // With no pages left, pull-up loading is switched off so the footer no longer offers
            // more.
            listView.setPullLoadEnable(false);
        }
    }
}
