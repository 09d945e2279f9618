/*
 * Supplies the paged swipe-list base class with a BaoJiaAdaptor, a per-page request and BaoJiaDo
 * as the response type, and adds each reply's rslist to that adapter. The two factory methods put
 * a flag and, optionally, a state into the arguments bundle. onCreate reads them back before the
 * base class builds its view and sends the first request, so the fragment must be created through
 * a factory: getArguments() is null otherwise.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.app.adaptor.BaoJiaAdaptor;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.baojia.BaoJia4MeRequest;
import com.ixmenia.kuaibu.net.model.baojia.BaoJiaDo;
import com.ixmenia.kuaibu.net.model.baojia.BaoJiaRequest;
import com.ixmenia.kuaibu.net.model.gongying.BaseDo;
import com.ixmenia.kuaibu.ui.swipexlistview.SwipeXListView;

/**
 * 报价管理
 */
public class BaoJiaFragment extends BaseSwipeListFragment {
    private boolean isForMe;
    private int meState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to false and 0, so getFragment4Me always leaves meState at 0.
        isForMe = getArguments().getBoolean("isTrue", false);
        meState = getArguments().getInt("state", 0);
    }

    public static BaoJiaFragment getFragment4Me(boolean isTrue) {
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTrue", isTrue);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BaoJiaFragment getFragmentState(boolean isTrue, int state) {
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTrue", isTrue);
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseAdapter getAdaptor(SwipeXListView listView) {
        return new BaoJiaAdaptor(getActivity(), listView);
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        XHttpRequest request;
        // meState is sent only on the non-flagged path, so getFragmentState(true, n) ignores n.
        if (isForMe) {
            request = new BaoJia4MeRequest();
            ((BaoJia4MeRequest) request).setParams(pageNo);
        } else {
            request = new BaoJiaRequest();
            ((BaoJiaRequest) request).setParams(pageNo, meState);
        }
        return request;
    }

    @Override
    public void addAll(BaseAdapter adapter, BaseDo baseDo) {
        // The casts rely on responseClass() returning BaoJiaDo.class and getAdaptor() returning a
        // BaoJiaAdaptor. An empty rslist adds nothing.
        if (((BaoJiaDo) baseDo).rslist.length > 0) {
            ((BaoJiaAdaptor) adapter).addAll(((BaoJiaDo) baseDo).rslist);
        }
    }

    @Override
    public Class responseClass() {
        return BaoJiaDo.class;
    }

}
