/*
 * Loads one paged product list for a fixed type value, filtered by the host activity's search
 * keyword and an optional category string. requestData builds the query map and sends a
 * ChanPingRequest. On success it replaces the adapter contents for page 1 or appends for later
 * pages. doSearch, onRefresh and onLoadMore share pageNo, hasMore and catId, and all go through
 * requestData, which does nothing once hasMore is false. A response is applied against the pageNo
 * current when it arrives, not the page it requested.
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
import com.ixmenia.kuaibu.activities.ShangChangSearchActivity;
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

public class SCSearchShowProductFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView listView;
    private ChanPingAdaptor adaptor;
    private Handler mHandler;
    private int pageNo = 1;
    private boolean hasMore = true;
    private Mdialog loadingDialog;
    public String keyword = "";

    private int typeId;

    private String catId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gongying, container, false);
        listView = (XListView) view.findViewById(R.id.listView);
        adaptor = new ChanPingAdaptor();
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(SCSearchShowProductFragment.this);
        mHandler = new Handler();
        // Comes from the getFragment argument and is sent as typeid on every request.
        typeId = getArguments().getInt("type",0);
        requestData();
        return view;
    }

    /**
     * Resets paging and re-enables pull-to-load before requesting page 1, so the response replaces
     * the list. listView must already exist, so this must run after onCreateView.
     */
    public void doSearch(String catId){
        this.catId = catId;
        hasMore = true;
        pageNo = 1;
        listView.setPullLoadEnable(true);
        requestData();
    }

    public static SCSearchShowProductFragment getFragment(int type){
        SCSearchShowProductFragment fragment = new SCSearchShowProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestData(){
        if (hasMore){
            // A new dialog is made per request, and the callback closes the one it captured, so
            // overlapping requests each close their own.
            final Mdialog dialog = new Mdialog(getActivity(), R.style.mFullHeightDialog);
            loadingDialog = dialog;
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();

            // Read from the host activity on every request, so a changed keyword takes effect on
            // the next page or search.
            String keyword = ((ShangChangSearchActivity) getActivity()).searchKeyWord;

            Map<String, String> data = new HashMap<>();
            data.put("typeid", "" + typeId);
            data.put("pageid", "" + pageNo);
            // A pagesize of 20 matches the divisor used below to turn pagetotal into a page count.
            data.put("pagesize", "20");

            // An empty keyword or catId is left out of the map rather than sent as an empty value.
            if (!keyword.equals("")) {
                data.put("keyword", keyword);
            }

            if (!catId.equals("")) {
                data.put("catid", catId);
            }

            ChanPingRequest xHttpRequest = new ChanPingRequest();
            xHttpRequest.setMapParams(data);
            HttpHelper.request(xHttpRequest, ChanPingDo.class, new HttpHelper.Callback<ChanPingDo>() {
                @Override
                public void onSuccess(ChanPingDo chanping) {
                    dialog.dismiss();
                    // E.g. a pagetotal of 45 gives 45 / 20 = 2 plus 1 for the remainder, so 3
                    // pages, and reaching page 3 stops further loads. A pagetotal of 0 gives 0
                    // pages, so page 1 already ends paging.
                    int pagetotal = chanping.page.pagetotal / 20;
                    if(chanping.page.pagetotal % 20 != 0){
                        pagetotal++;
                    }
                    if(pageNo >= pagetotal){
                        hasMore = false;
                        listView.setPullLoadEnable(false);
                    }
                    // Page 1 replaces the old rows, which is how doSearch and onRefresh clear the
                    // list.
                    if(pageNo == 1){
                        adaptor.removeAll();
                    }
                    adaptor.addAll(chanping.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Undoes the increment made by onLoadMore so the next pull retries the same
                    // page; pageNo never drops below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // The fragment may be detached by the time the response arrives, which would
                    // leave no context for the toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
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
        // Refresh resets pageNo and hasMore, so the response replaces the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset happens inside the delayed runnable, so pageNo and hasMore keep their
                // old values during the 2 second wait.
                pageNo = 1;
                hasMore = true;
                listView.setPullLoadEnable(true);
                requestData();
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // Advanced before the delay; requestData reads it when the runnable runs 2 seconds
            // later.
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // notifyDataSetChanged and onLoad run straight after the request is sent. The
                    // new rows arrive later through addAll in the callback.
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
