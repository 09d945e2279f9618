/*
 * Shows a paged list of purchase listings found by the keyword in MainActivity.searchKeyWord,
 * optionally narrowed by a category and a VIP flag. The base list class calls getRequest for a
 * page and responseClass to parse the reply. requestData sends the request, works out from the
 * reply's total whether more pages remain, and hands the rows to addAll. doSearch starts a fresh
 * search from page 1, and the hasMore flag stops further requests once the last page has arrived.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.buy.SearchBuyRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.CaiGouAdaptor;

import java.util.HashMap;
import java.util.Map;

//搜索采购信息列表
public class SearchShowCaiGouFragment extends BaseListFragment{
    private int vip;//vip,0:全部  1：vip
    private Mdialog loadingDialog;
    private String catId="";//分类ID
    private boolean hasMore=true;
    private int pageSize=30;
    public boolean isSearch=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "vip" key is read. A fragment built by getCaiGouFragment with any typeid other
        // than 1 therefore keeps vip at 0, which leaves the vip parameter out of the request.
        vip=getArguments().getInt("vip",0);
    }

    public static SearchShowCaiGouFragment getCaiGouFragment(int typeid){
        SearchShowCaiGouFragment caiGouFragment=new SearchShowCaiGouFragment();
        Bundle bundle=new Bundle();
        if(typeid==1){
            bundle.putInt("vip",typeid);
        }else{
            bundle.putInt("typeid",typeid);
        }
        caiGouFragment.setArguments(bundle);
        return caiGouFragment;
    }

    /**
     * 执行搜索操作
     * @param catId 分类ID
     */
    public void doSearch(String catId){
        // Resetting hasMore and the inherited pageNo lets a new search request page 1 even after
        // the previous search had run out of pages.
        this.catId=catId;
        hasMore=true;
        pageNo=1;
        requestData();
    }

    @Override
    public BaseAdapter getAdaptor() {
        return new CaiGouAdaptor(getActivity(),isSearch);
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        String keyword=((MainActivity)getActivity()).searchKeyWord;
        Map<String,String> data=new HashMap<>();

        // An empty keyword or category is left out of the parameters entirely, and vip is sent
        // only when it is positive.
        if(!keyword.equals("")){
            data.put("keyword",keyword);
        }

        if(vip>0){
            data.put("vip",""+vip);
        }

        if(!catId.equals("")){
            data.put("catid",catId);
        }

        data.put("pageid", "" + pageNo);
        data.put("pagesize", "" + pageSize);
        SearchBuyRequest buyRequest=new SearchBuyRequest();

        buyRequest.setParams(data);



        return buyRequest;
    }



    @Override
    public void requestData() {
        if(hasMore){
            loadingDialog=new Mdialog(getActivity(),R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText(R.string.search_dialog);
            loadingDialog.show();
            // The callback dismisses the dialog captured here, so a later request that replaces
            // loadingDialog does not change which dialog this reply closes.
            final Mdialog dialog=loadingDialog;
            HttpHelper.request(getRequest(pageNo), responseClass(), new HttpHelper.Callback<BaseDo>() {
                @Override
                public void onSuccess(BaseDo result) {
                    dialog.dismiss();
                    // The page count is the total rounded up at pageSize per page: a total of 65
                    // gives 2 plus 1, so 3. Once pageNo reaches it, hasMore stays false until
                    // doSearch resets it.
                    int pagetotal=result.page.pagetotal/pageSize;
                    if(result.page.pagetotal%pageSize!=0){
                        pagetotal++;
                    }
                    if(pageNo>=pagetotal){
                        hasMore=false;
                    }
                    addAll(adaptor,result);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
                }
            });
        }
    }



    @Override
    public void addAll(BaseAdapter adapter, BaseDo basedo) {
        //刷新之前,先清空
        if(pageNo==1){
            ((CaiGouAdaptor) adaptor).removeAll();
        }
        ((CaiGouAdaptor) adaptor).addAll(((CaiGouDo) basedo).rslist);
    }

    @Override
    public Class responseClass() {
        return CaiGouDo.class;
    }
}
