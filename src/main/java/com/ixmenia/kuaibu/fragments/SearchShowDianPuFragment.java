/*
 * Shows a paged list of shops in a pull-to-refresh XListView, matching the keyword in
 * MainActivity.searchKeyWord, a category and a VIP flag. onCreateView builds the list and loads
 * page 1. doSearch, onRefresh and onLoadMore change pageNo and hasMore and then call requestData,
 * which sends one request. On reply it replaces the rows for page 1 or appends them for later
 * pages. hasMore goes false once a reply shows the last page, and after that requestData sends
 * nothing until a search or refresh resets it.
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
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuDo;
import com.ixmenia.kuaibu.network.model.dianpu.DianPuRequest;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.CompanyListAdapter;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

//搜索店铺列表
public class SearchShowDianPuFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private Handler mHandler;
    private String TAG="SearchShowDianPuFragment";
    private CompanyListAdapter adaptor;
    private int pageNo=1;
    private Mdialog loadingDialog;
    private boolean hasMore=true;
    private String catId = "";//分类ID
    private int vip;//vip
     @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipex_listview, container, false);
        listView=(XListView)view.findViewById(R.id.listView);
        adaptor=new CompanyListAdapter(getActivity());
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // vip must be read before requestData, because the first request is sent from here and
        // carries it.
        vip = getArguments().getInt("vip",0);
        requestData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static SearchShowDianPuFragment getFragment(int vip){
        SearchShowDianPuFragment showDianPuFragment=new SearchShowDianPuFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("vip",vip);
        showDianPuFragment.setArguments(bundle);
        return showDianPuFragment;
    }

    /**
     * 执行搜索
     * @param catId 分类ID
     */
    public void doSearch(String catId){
        // Resetting paging and turning pull-to-load back on lets a new category start from page 1
        // even after the last search ran out of pages.
        this.catId=catId;
        pageNo=1;
        hasMore=true;
        listView.setPullLoadEnable(true);
        requestData();

    }

    /**
     * 请求数据
     */
    private void requestData() {
        // The keyword is read from the activity on every request, so a refresh or next page uses
        // whatever keyword is current at that moment.
        String keyword=((MainActivity)getActivity()).searchKeyWord;
        if(hasMore) {
            loadingDialog=new Mdialog(getActivity(),R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            final Mdialog dialog=loadingDialog;
            DianPuRequest xHttpRequest = new DianPuRequest();
            xHttpRequest.setParams(pageNo, vip, keyword, catId);
            Log.d(TAG, "keyword : " + keyword + " catid : " + catId);
            HttpHelper.request(xHttpRequest, DianPuDo.class, new HttpHelper.Callback<DianPuDo>() {
                @Override
                public void onSuccess(DianPuDo dianpu) {
                    dialog.dismiss();
                    // The page count rounds the total up at 20 per page: 41 gives 2 plus 1, so 3.
                    // This branch does not switch pull-to-load off; onLoadMore does that on the
                    // next pull after hasMore turns false.
                    int pagetotal = dianpu.page.pagetotal / 20;//每页20条
                    if (dianpu.page.pagetotal % 20 != 0) {
                        pagetotal++;
                    }
                    if (pageNo >= pagetotal) {
                        hasMore = false;
                    }
                    if (pageNo == 1) {
                        //刷新之前,先清空
                        adaptor.removeAll();
                    }
                    adaptor.addAll(dianpu.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    // onLoadMore has already advanced pageNo, so stepping back lets the next pull
                    // request the same page again; page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo--;
                    }

                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 结束刷新和加载,更新刷新时间
     */
    private void onLoad() {
        // Stops both the refresh header and the load-more footer, then shows the current time as
        // the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // After a 2 s delay this requests page 1 again. onLoad runs as soon as the
        // request is sent, not when it answers.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo=1;
                hasMore=true;
                listView.setPullLoadEnable(true);
                requestData();
                adaptor.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        if(hasMore){
            // pageNo advances now, before the delayed request, so a failed request relies on
            // onFailure to undo it.
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        }else {
            // With no more pages, the pull only turns load-more off and sends nothing.
            listView.setPullLoadEnable(false);
        }
    }
}
