/*
 * Shows a plain list of purchase entries that match a search keyword. Arguments from
 * getMyCaiGouFragment set the keyword, category, type and vip filters. requestData() sends them in
 * a CaiGouRequest and replaces the adapter's contents with each reply. The scroll listener and
 * onResume call requestData again, guarded by isLoading and hasMore, and an empty keyword only
 * shows a prompt.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.adaptor.CaiGouAdaptor;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouRequest;

public class NewSearchFragment extends BaseFragment {

    private CaiGouAdaptor adaptor;
    private ListView listView;

    private int typeId;

    private String cateId;

    public boolean isSearch = true;

    private int pageNo = 1;
    private boolean hasMore = true;
    private boolean isLoading = false;

    /**
     * 是否vip
     */
    private int vip;
    /**
     * 是否加载当前用户的供应列表
     */
    private boolean me;

    private String KEYWORD;

    /**
     * 请求的类型
     * 1 -----采购
     */
    private int requestType;
    private static final int CAI_GOU = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cai_gou,container,false);
        listView = (ListView) view.findViewById(R.id.listView);
        adaptor = new CaiGouAdaptor(getActivity(),isSearch);
        listView.setAdapter(adaptor);
        // typeid defaults to -1 and vip to 0 when absent.
        typeId = getArguments().getInt("typeid", -1);
        cateId = getArguments().getString("cateId", "");
        vip = getArguments().getInt("vip", 0);
        KEYWORD = getArguments().getString("KEYWORD", "");
        me = getArguments().getBoolean("me", false);
        requestData();
        // Both callbacks request more only when nothing is pending and the last visible position
        // is more than four past the adapter count.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isLoading && view.getLastVisiblePosition() > adaptor.getCount() + 4) {
                    requestData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && view.getLastVisiblePosition() > adaptor.getCount() + 4) {
                    requestData();
                }
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reads the keyword and vip again, with vip now defaulting to -1, and requests again.
        // While the request from onCreateView is still pending, isLoading makes this call do
        // nothing.
        KEYWORD = getArguments().getString("KEYWORD", "");
        vip = getArguments().getInt("vip", -1);
        requestData();

    }


    /**
     * The keyword is stored under the key KEYWORD, which onCreateView and onResume read.
     */
    public static NewSearchFragment getMyCaiGouFragment(int vip, String cateId, int typeId, int userId, String keyWord) {
        NewSearchFragment mSearchment = new NewSearchFragment();
        Bundle mBuilde = new Bundle();
        mBuilde.putInt("vip",vip);
        mBuilde.putString("cateId", cateId);
        mBuilde.putInt("typeid",typeId);
        mBuilde.putInt("userid",userId);
        mBuilde.putString("KEYWORD", keyWord);
        mSearchment.setArguments(mBuilde);
        return mSearchment;
    }

    private void requestData() {
        Log.i("request data inner","-----------"+KEYWORD);
        if (isLoading || !hasMore) {
            return;
        }
        // An empty keyword shows a prompt asking for one and sends nothing, leaving isLoading
        // false.
        if(KEYWORD.equals("")){
            Toast.makeText(getActivity(), "请输入关键字", Toast.LENGTH_LONG).show();
            return;
        }
        XHttpRequest xHttpRequest = new CaiGouRequest(pageNo, vip, cateId, typeId, 0,KEYWORD);
        isLoading = true;
        HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<CaiGouDo>() {
            @Override
            public void onSuccess(CaiGouDo caiGouDo) {
                // pageNo only follows the server's pageid. Here pagetotal is compared as a page
                // count, so pageid 3 with pagetotal 3 ends paging.
                pageNo = caiGouDo.page.pageid;
                if (pageNo >= caiGouDo.page.pagetotal) {
                    hasMore = false;
                }
                // Each reply replaces the list rather than appending to it.
                adaptor.removeAll();
                adaptor.addAll(caiGouDo.rslist);

                isLoading = false;
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }




}
