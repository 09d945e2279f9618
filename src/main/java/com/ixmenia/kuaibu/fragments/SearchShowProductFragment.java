/*
 * Shows a paged list of products from a keyword search, filtered by a type id fixed when the
 * fragment is created and by an optional category. onCreateView sets up the XListView and loads
 * page 1. doSearch, onRefresh and onLoadMore reset or advance pageNo and hasMore and then call
 * requestData. Each reply replaces the rows for page 1 or appends them for later pages. When a
 * reply shows the last page, hasMore goes false and pull-to-load is switched off at once.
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
import com.ixmenia.kuaibu.activities.MainActivity;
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

//搜索产品信息列表
public class SearchShowProductFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private Handler mHandler;
    private ChanPingAdaptor adaptor;
    private int typeId;//请求参数typeid
    private Mdialog loadingDialog;
    private int pageNo=1;
    private boolean hasMore=true;
    public String keyword="";
    private String catId="";//搜索的分类ID

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gongying, container, false);
        listView=(XListView)view.findViewById(R.id.listView);

        adaptor=new ChanPingAdaptor();
        listView.setAdapter(adaptor);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        // The "type" argument written by getFragment becomes the typeid parameter; a missing
        // argument gives 0.
        typeId=getArguments().getInt("type",0);
        requestData();

        return view;
    }

    /**
     * 执行搜索操作
     * @param catId 分类ID
     */
    public void doSearch(String catId){
        // Resetting pageNo, hasMore and pull-to-load lets a new category search start from page 1
        // even after the previous one reached its last page.
        this.catId=catId;
        hasMore=true;
        pageNo=1;
        listView.setPullLoadEnable(true);
        requestData();
    }

    /**
     * 获取到相应的Fragment
     * @param type 作为typeid请求参数
     * @return 新的Fragment
     */
    public static SearchShowProductFragment getFragment(int type){
        SearchShowProductFragment fragment=new SearchShowProductFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 请求网络,获取数据
     */
    private void requestData() {
        if(hasMore) {
            loadingDialog=new Mdialog(getActivity(),R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            final Mdialog dialog=loadingDialog;

            // This local keyword, read from the activity on every request, is the value that gets
            // sent.
            String keyword=((MainActivity)getActivity()).searchKeyWord;
            Map<String,String> data=new HashMap<>();
            data.put("typeid", "" + typeId);
            data.put("pageid", "" + pageNo);
            // The page size of 20 sent here must stay equal to the 20 that onSuccess divides by,
            // since both describe the same pages.
            data.put("pagesize", "20");
            if(!keyword.equals("")){
                data.put("keyword",keyword);
            }
            if(!catId.equals("")){
                data.put("catid",catId);
            }

            ChanPingRequest xHttpRequest = new ChanPingRequest();
            xHttpRequest.setMapParams(data);


            HttpHelper.request(xHttpRequest, ChanPingDo.class, new HttpHelper.Callback<ChanPingDo>() {
                @Override
                public void onSuccess(ChanPingDo chanping) {
                    dialog.dismiss();
                    // Rounding up at 20 per page: a total of 20 gives exactly 1, and 21 gives 1
                    // plus 1, so 2. A total of 0 gives 0 pages, which ends paging on the first
                    // reply.
                    int pagetotal=chanping.page.pagetotal/20;//每页20条
                    if(chanping.page.pagetotal%20!=0){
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
                    adaptor.addAll(chanping.rslist);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Undoes the advance made by onLoadMore so the next pull retries the same
                    // page; page 1 stays as it is.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // The reply may arrive after the fragment has left its activity, and in that
                    // case no toast is shown.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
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
        // Stops both the header and footer indicators and writes the current time as the last
        // refresh time.
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        listView.setRefreshTime(str);
    }

    @Override
    public void onRefresh() {
        // After 2 s this requests the first page again. onLoad stops the header straight
        // after sending, before any answer arrives.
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
            // pageNo is raised before the 2 s delay, so the value requestData sends is the next
            // page.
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
            // When hasMore is already false, the pull just disables load-more and no request is
            // made.
            listView.setPullLoadEnable(false);
        }
    }
}
