/*
 * Lists purchase entries filtered by a type id and a user id taken from the fragment arguments.
 * BaseListFragment drives paging: it calls getRequest with a page number, decodes the reply as
 * responseClass, then passes it to addAll to fill the adapter from getAdaptor.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.views.adapters.MyCaiGouAdaptor;

public class MyCaiGouUnitFragment extends BaseListFragment {


    private int pageNo = 1;
    private int typeid;
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // typeid defaults to -1; a missing userid becomes 0, while a non-numeric one throws
        // NumberFormatException.
        typeid = getArguments().getInt("typeid", -1);
        userId = Integer.parseInt(getArguments().getString("userid", "0"));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public static MyCaiGouUnitFragment getCaiGouFragmentByUserId(int typeid, String userid) {
        MyCaiGouUnitFragment gouUnitFragment = new MyCaiGouUnitFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("typeid", typeid);
        bundle.putString("userid", userid);
        gouUnitFragment.setArguments(bundle);
        return gouUnitFragment;
    }

    @Override
    public BaseAdapter getAdaptor() {
        return new MyCaiGouAdaptor(getActivity());
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        // Stored so addAll can tell whether the reply belongs to the first page.
        this.pageNo = pageNo;
        return new CaiGouRequest(pageNo, -1, "", typeid, userId, "");
    }

    @Override
    public void addAll(BaseAdapter adapter, BaseDo basedo) {
        // Page 1 empties the adapter so a refresh replaces the list; later pages append their
        // rslist.
        if (pageNo == 1) {
            ((MyCaiGouAdaptor) adaptor).removeAll();
        }
        ((MyCaiGouAdaptor) adaptor).addAll(((CaiGouDo) basedo).rslist);
    }

    @Override
    public Class responseClass() {
        return CaiGouDo.class;
    }

}
