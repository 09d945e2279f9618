/*
 * Loads one paged list of stores for a fixed vip value, filtered by the host activity's search
 * keyword and a category string. requestData sends a DianPuRequest for the current pageNo. On
 * success it replaces the adapter contents for page 1 or appends for later pages. doSearch,
 * onRefresh and onLoadMore all drive requestData through shared state: pageNo, hasMore, catId and
 * searchGen. searchGen counts searches, so a response started under an earlier search is ignored
 * once a newer one has begun.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ShangChangSearchActivity;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuDo;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuRequest;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.CompanyListAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SCSearchShowDianPuFragment extends BaseFragment implements XListView.IXListViewListener {

    private String TAG = "SearchShowDianPuFragment";

    private XListView listView;
    private CompanyListAdapter adaptor;
    private Handler mHandler;
    private int pageNo = 1;
    private boolean hasMore = true;
    private Mdialog loadingDialog;
    /**
     * Incremented by each doSearch. A request captures it, and its callbacks compare against it to
     * drop responses from older searches.
     */
    private int searchGen;

    private int vip;

    private String catId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipex_listview, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        adaptor = new CompanyListAdapter(getActivity());
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(SCSearchShowDianPuFragment.this);
        mHandler = new Handler();
        // getFragment always stores this argument; the default 0 applies only to a fragment
        // created without it.
        vip = getArguments().getInt("vip",0);
        requestData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static SCSearchShowDianPuFragment getFragment(int vip){
        SCSearchShowDianPuFragment fragment = new SCSearchShowDianPuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("vip", vip);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts a fresh search: it resets paging, re-enables pull-to-load and increments searchGen
     * before requesting page 1. The null check skips the list view when it has not been created
     * yet.
     */
    public void doSearch(String catId){
        this.catId = catId;
        pageNo = 1;
        hasMore = true;
        searchGen++;
        if (listView != null) {
            listView.setPullLoadEnable(true);
        }
        requestData();
    }

    private void requestData(){

        // Read from the host activity on every request, so the host must be a
        // ShangChangSearchActivity and a changed keyword applies to the next request.
        final String keyword = ((ShangChangSearchActivity)getActivity()).searchKeyWord;
        if (hasMore){
            final Mdialog dialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
            loadingDialog = dialog;
            // Captured so the callbacks can tell whether a newer search, or a different page, has
            // started since this request was sent.
            final int gen = searchGen;
            final int requestPage = pageNo;
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            DianPuRequest xHttpRequest = new DianPuRequest();
            xHttpRequest.setParams(pageNo,vip,keyword,catId);
            Log.d(TAG, "keyword : " + keyword + " catid : " + catId);
            HttpHelper.request(xHttpRequest, DianPuDo.class, new HttpHelper.Callback<DianPuDo>() {
                @Override
                public void onSuccess(DianPuDo dianpu) {
                    dialog.dismiss();
                    // A stale response only closes its own dialog; the list and paging state stay
                    // as the newer search left them.
                    if (gen != searchGen) {
                        return;
                    }
                    // pagetotal is treated as an item count and rounded up to pages of 20, e.g. 45
                    // gives 45 / 20 = 2 plus 1 for the remainder, so 3 pages. hasMore turns false
                    // once pageNo reaches that count.
                    int pagetotal = dianpu.page.pagetotal / 20;
                    if(dianpu.page.pagetotal % 20 != 0){
                        pagetotal++;
                    }
                    if(pageNo >= pagetotal){
                        hasMore = false;
                    }
                    // Page 1 replaces the list, which is how a new search or refresh clears old
                    // rows; later pages append.
                    if(pageNo == 1){
                        adaptor.removeAll();
                    }
                    adaptor.addAll(dianpu.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    // Rolls back the page that onLoadMore advanced to, so the next pull retries
                    // it. This is skipped for page 1, for stale searches, or when pageNo has
                    // already moved on since the request.
                    if (gen == searchGen && requestPage > 1 && pageNo == requestPage) {
                        pageNo--;
                    }
                }
            });
        }
    }

    /**
     * stop refresh or loadmore.
     */
    private void onLoad() {
        // Stops both pull indicators and stamps the current time as the refresh time. Callers run
        // this right after starting a request, not when its response arrives.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts the current search from page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // doSearch increments searchGen, so a response still pending from before the
                // refresh is discarded.
                doSearch(catId);
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // pageNo advances now, before the delayed request reads it; onFailure undoes this if
            // that request fails.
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
            // load all
            listView.setPullLoadEnable(false);
        }
    }
}
