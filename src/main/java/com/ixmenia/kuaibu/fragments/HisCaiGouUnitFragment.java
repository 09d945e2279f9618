/*
 * Shows a paged list of purchase records from the network. Filter values come from the fragment
 * arguments and from the application's shared keyword and category, and each page request is built
 * from them as a CaiGouRequest. Each parsed CaiGouDo has its rslist added to a HisCaiGouAdaptor.
 * The inherited pageNo drives both the request and whether the list is cleared.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.views.adapters.HisCaiGouAdaptor;

public class HisCaiGouUnitFragment extends BaseListFragment {
    private int vip;
    private int typeid;
    private String KEYWORD = "";
    private String catId = "";
    private boolean hasMore = true;
    public boolean isSearch =false;
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "vip" or "typeid" key gives -1, so getCaiGouFragment(0) yields typeid 0 and
        // vip -1.
        vip = getArguments().getInt("vip", -1);
        typeid = getArguments().getInt("typeid", -1);
        // The user id arrives as a string; when it is absent, "0" parses to userId 0.
        userId=Integer.parseInt(getArguments().getString("userid","0"));
        initData();
    }

    private void initData(){
        glApplication app = glApplication.getAppContext();
        // Restart paging when the search keyword or category has changed
        if (!KEYWORD.equals(app.keyword) || !catId.equals(app.catId)) {
            hasMore = true;
            pageNo = 1;
        }
        KEYWORD = app.keyword;
        catId = app.catId;
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static HisCaiGouUnitFragment getCaiGouFragment(int typeid) {
        HisCaiGouUnitFragment gongYingFragment = new HisCaiGouUnitFragment();
        Bundle bundle = new Bundle();
        // Only 0 is stored as "typeid"; any other value goes into "vip", so an argument of 3 gives
        // vip 3 and typeid -1.
        if (typeid==0) {
            bundle.putInt("typeid", typeid);
        }else {
            bundle.putInt("vip", typeid);
        }
        gongYingFragment.setArguments(bundle);

        return gongYingFragment;
    }
    public static HisCaiGouUnitFragment getCaiGouFragmentByUserId(int typeid,String userId) {
        HisCaiGouUnitFragment gongYingFragment = new HisCaiGouUnitFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("typeid", typeid);
        bundle.putString("userid", userId);

        gongYingFragment.setArguments(bundle);

        return gongYingFragment;
    }

    @Override
    public BaseAdapter getAdaptor() {
        return new HisCaiGouAdaptor(getActivity(),isSearch);
    }


    @Override
    public XHttpRequest getRequest(int pageNo) {
        // A null shared keyword is sent as an empty string.
        if (KEYWORD==null) {
            KEYWORD="";
        }
        return new CaiGouRequest(pageNo, vip, catId, typeid,userId, KEYWORD);
    }



    @Override
    public void addAll(BaseAdapter adapter, BaseDo basedo) {

        // Page 1 replaces the rows instead of appending, so a refresh or new filter drops old
        // results.
        if (pageNo == 1) {
            ((HisCaiGouAdaptor) adaptor).removeAll();

        }

        ((HisCaiGouAdaptor) adaptor).addAll(((CaiGouDo) basedo).rslist);
    }


    /**
     * Tells the base class to parse responses as CaiGouDo, the type addAll casts to.
     */
    @Override
    public Class responseClass() {
        return CaiGouDo.class;
    }
}
