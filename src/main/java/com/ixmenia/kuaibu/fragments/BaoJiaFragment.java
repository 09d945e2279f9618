/*
 * Lists quotes in a swipeable, paged list by giving BaseSwipeListFragment its adapter, per-page
 * request and response type. The arguments set by the factories decide which request getRequest
 * builds. The isTrue flag selects the for-me request; otherwise type 0 selects FindingRequest and
 * any other type selects FindedRequest. addAll casts the parsed response to BaoJiaDo and passes
 * its rows to the adapter.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.baojia.BaoJia4MeRequest;
import com.ixmenia.kuaibu.network.model.baojia.BaoJiaDo;
import com.ixmenia.kuaibu.network.model.baojia.FindedRequest;
import com.ixmenia.kuaibu.network.model.baojia.FindingRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.views.adapters.BaoJiaAdaptor;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;

public class BaoJiaFragment extends BaseSwipeListFragment{
    private boolean isForMe;
    private int meState;
    private int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so instances should come from the factories below.
        // Missing keys fall back to false and 0.
        isForMe = getArguments().getBoolean("isTrue",false);
        meState = getArguments().getInt("state",0);
        type = getArguments().getInt("type",0);

    }
    public static BaoJiaFragment getFragment4Me(boolean isTrue){
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTrue",isTrue);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static BaoJiaFragment getFragmentState(boolean isTrue ,int State){
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTrue",isTrue);
        bundle.putInt("state",State);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static BaoJiaFragment getFragmentFinding(int type){
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Builds the same arguments as getFragmentFinding; only the type value passed in decides
     * between the Finding and Finded requests.
     */
    public static BaoJiaFragment getFragmentFinded(int type){
        BaoJiaFragment fragment = new BaoJiaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public BaseAdapter getAdaptor(SwipeXListView listView) {
        return new BaoJiaAdaptor(getActivity(), listView);
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        XHttpRequest baseJsonRequest;
        // isForMe takes priority over type. The second setParams argument is 0 for Finding and 1
        // for Finded requests.
        if (isForMe) {
            BaoJia4MeRequest baoJia4MeRequest = new BaoJia4MeRequest();
            baoJia4MeRequest.setParams(pageNo);
            baseJsonRequest = baoJia4MeRequest;
        } else {
            if (type == 0){
                FindingRequest findingRequest = new FindingRequest();
                findingRequest.setParams(pageNo,0);
                baseJsonRequest = findingRequest;
            }else{
                FindedRequest findedRequest = new FindedRequest();
                findedRequest.setParams(pageNo,1);
                baseJsonRequest = findedRequest;
            }
        }
        return baseJsonRequest;
    }

    @Override
    public void addAll(int pageNo, BaseAdapter adapter, BaseDo baseDo) {
        // An empty page changes nothing, even page 1, so a refresh that returns no rows leaves the
        // old rows on screen.
        if (((BaoJiaDo)baseDo).rslist.length > 0) {
            if (pageNo == 1) {
                ((BaoJiaAdaptor)adapter).removeAll();
            }
            ((BaoJiaAdaptor)adapter).addAll(((BaoJiaDo)baseDo).rslist);
        }
    }

    @Override
    public Class responseClass() {
        return BaoJiaDo.class;
    }
}
