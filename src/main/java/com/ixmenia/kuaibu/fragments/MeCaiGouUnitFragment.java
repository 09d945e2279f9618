/*
 * List fragment for purchase entries, built on the paging inherited from BaseListFragment. It
 * supplies the adapter, builds a CaiGouRequest for each page number and merges each CaiGouDo page
 * into the adapter. Filter values come from the factory bundle, while the search keyword and
 * category are read from the glApplication instance. A change in either resets paging to page 1
 * before the request that onCreate sends.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.views.adapters.MeCaiGouAdaptor;

public class MeCaiGouUnitFragment extends BaseListFragment {
    private int typeid;
    private int vip;
    private int userId;

    private String KEYWORD = "";
    private String catId = "";

    private boolean hasMore = true;
    public boolean isSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to come from one of the factories.
        // Each factory stores only one of typeid and vip, so the other reads back as -1. For
        // example, getMeCaiGouFragment(2) gives vip 2 and typeid -1, while getMeCaiGouFragment(0)
        // gives typeid 0 and vip -1.
        vip = getArguments().getInt("vip", -1);
        typeid = getArguments().getInt("typeid", -1);
        // A missing userid defaults to "0", as with getMeCaiGouFragment. A non-numeric string
        // would make parseInt throw.
        userId = Integer.parseInt(getArguments().getString("userid", "0"));

        initData();
    }

    private void initData() {
        glApplication app = glApplication.getAppContext();
        // restart paging when the search keyword or category has changed
        if (!KEYWORD.equals(app.keyword) || !catId.equals(app.catId)) {
            hasMore = true;
            pageNo = 1;
        }
        // The new values are saved after the comparison so the next call can detect a change.
        // app.keyword may be null, and getRequest then replaces it with an empty string.
        KEYWORD = app.keyword;
        catId = app.catId;
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static MeCaiGouUnitFragment getMeCaiGouFragment(int typeid) {
        MeCaiGouUnitFragment gongYingFragment = new MeCaiGouUnitFragment();
        Bundle bundle = new Bundle();
        if (typeid == 0) {
            bundle.putInt("typeid", typeid);
        } else {
            bundle.putInt("vip", typeid);
        }
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    public static MeCaiGouUnitFragment getMeCaiGouFragmentByUserId(int typeid, String userId) {
        MeCaiGouUnitFragment gongYingFragment = new MeCaiGouUnitFragment();
        Bundle bundle = new Bundle();
        if (typeid == 0) {
            bundle.putInt("typeid", typeid);
        } else {
            bundle.putInt("vip", typeid);
        }
        bundle.putString("userid", userId);
        gongYingFragment.setArguments(bundle);
        return gongYingFragment;
    }

    @Override
    public BaseAdapter getAdaptor() {
        // isSearch is handed over only when the adapter is built, so changing it later does not
        // affect an existing adapter.
        return new MeCaiGouAdaptor(getActivity(), isSearch);
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        if (KEYWORD == null) KEYWORD = "";
        return new CaiGouRequest(pageNo, vip, catId, typeid, userId, KEYWORD);
    }


    @Override
    public void addAll(BaseAdapter adapter, BaseDo basedo) {
        // Page 1 clears the existing rows so that a restarted search replaces old results; later
        // pages are appended.
        if (pageNo == 1) {
            ((MeCaiGouAdaptor) adaptor).removeAll();
        }
        ((MeCaiGouAdaptor) adaptor).addAll((((CaiGouDo) basedo)).rslist);
    }

    @Override
    public Class responseClass() {
        return CaiGouDo.class;
    }


}
