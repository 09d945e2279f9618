/*
 * Shows a paged list of supply listings from a keyword search in MainActivity.searchKeyWord, with
 * an optional category and a VIP-only filter. onCreateView reads the vip argument, builds the
 * adapter and loads page 1. doSearch, onRefresh and onLoadMore reset or advance pageNo and hasMore
 * before calling requestData. A reply for page 1 replaces the rows, later replies append, and the
 * reply that reaches the last page ends paging. Only one loading dialog is held at a time in
 * loadingDialog, and both callbacks close whatever dialog that field holds when they run.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.network.model.gongying.SearchSupplyRequest;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.GongYingAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//搜索供应信息列表
public class SearchShowSupplyFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private Handler mHandler;
    private GongYingAdaptor adaptor;
    private Mdialog loadingDialog;
    private int vip;
    public boolean isSearch=false;//传给适配器的搜索标记

    private int pageNo=1;
    private int pageSize=30;
    private boolean hasMore=true;
    private String catId="";//分类ID

     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gongying, container, false);
        listView=(XListView)view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        vip=getArguments().getInt("vip",0);


        // isSearch is read only here, so it takes effect only if it is set before the view is
        // created.
        adaptor=new GongYingAdaptor(getActivity(),isSearch);
        listView.setAdapter(adaptor);
        mHandler = new Handler();
        requestData();
        return view;
     }

    /**
     * 执行搜索
     * @param catId 分类ID
     */
    public void doSearch(String catId){
        // Resetting paging and re-enabling pull-to-load lets a new category start from page 1 even
        // after the last search ran out of pages.
        this.catId=catId;
        pageNo=1;
        hasMore=true;
        listView.setPullLoadEnable(true);
        requestData();

    }

    //vip ： vip=0 全部   vip=1 vip
    public static SearchShowSupplyFragment getGYFragment(int vip){
        SearchShowSupplyFragment gongYingFragment=new SearchShowSupplyFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("vip",vip);
        gongYingFragment.setArguments(bundle);

        return gongYingFragment;
    }


    /**
     * 请求网络数据
     */
    private void requestData() {
        if(hasMore) {
            // Any dialog still open from an earlier request is closed first, because the field is
            // about to point to a new one and could no longer reach the old one.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            loadingDialog=new Mdialog(getActivity(),R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            //请求网络数据
            String keyword=((MainActivity)getActivity()).searchKeyWord;
            Map<String,String> data=new HashMap<>();

            // vip is sent only when it is exactly 1, and any other value leaves it out; an empty
            // keyword or category is left out as well.
            if(vip==1){
                data.put("vip",""+vip);
            }

            if(!keyword.equals("")){
                data.put("keyword",keyword);
            }


            if(!catId.equals("")){
                data.put("catid",catId);
            }

            // pageSize is sent with the request and also divides the total in onSuccess, so both
            // agree on what a page is.
            data.put("pageid", "" + pageNo);
            data.put("pagesize", "" + pageSize);
            SearchSupplyRequest supplyRequest=new SearchSupplyRequest();

            supplyRequest.setParams(data);


            HttpHelper.request(supplyRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
                @Override
                public void onSuccess(GongYingDo gongYingDo) {
                    // This dismisses the dialog held in the field at reply time, which after a
                    // newer request is that request's dialog, not the one this request opened.
                    loadingDialog.dismiss();
                    // The count is computed at pageSize per page, rounded up: 45 gives 1 plus 1, so 2.
                    // Reaching that count ends paging and disables pull-to-load. A total of 0 does
                    // this on the first response.
                    int pagetotal=gongYingDo.page.pagetotal/pageSize;
                    if(gongYingDo.page.pagetotal%pageSize!=0){
                        pagetotal++;
                    }
                    if(pageNo>=pagetotal){
                        hasMore=false;
                        listView.setPullLoadEnable(false);
                    }
                    if(pageNo==1){
                        //刷新之前,先清空
                        adaptor.removeAll();
                    }
                    adaptor.addAll(gongYingDo.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    loadingDialog.dismiss();
                    // onLoadMore has already raised pageNo, so stepping back here lets the next
                    // pull retry the same page; page 1 is kept.
                    if(pageNo>1){
                        pageNo--;
                    }
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * 结束刷新和加载,更新刷新时间
     */
    private void onLoad() {
        // Stops both indicators and shows the current time as the last refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // After 2 s this requests page 1 again. onLoad ends the indicators right after
        // sending, not when the answer comes.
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
            // pageNo is advanced before the 2 s delay, so the delayed requestData asks for the
            // next page.
            pageNo++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    adaptor.notifyDataSetChanged();
                    onLoad();
                }
            }, 2000);
        }else{
            // hasMore is already false, so the pull only turns load-more off and makes no request.
            listView.setPullLoadEnable(false);
        }
    }


}
