/*
 * Supplies a paged BaseListFragment with quote-detail rows for one item. It builds the request for
 * each page number, names the response class to parse, and merges each parsed page into a
 * QuotedPriceDetailsAdaptor. isPriceSort and itemId come from the argument bundle that
 * getQuotedPriceLists sets and onCreate reads.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.baojia.QuotedPriceDetailsRequest;
import com.ixmenia.kuaibu.network.model.baojia.QuotedPriceDetailsResponed;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.views.adapters.QuotedPriceDetailsAdaptor;

import java.util.HashMap;
import java.util.Map;

/**
 * 报价详情
 */
public class QuotedPriceDetailsFragment extends BaseListFragment {

    private boolean isPriceSort;
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built by getQuotedPriceLists, so onCreate
        // relies on that factory.
        isPriceSort = getArguments().getBoolean("is_price_sort", false);
        itemId = getArguments().getString("itemid");
    }

    public static QuotedPriceDetailsFragment getQuotedPriceLists(boolean isPriceSort, String itemid){
        QuotedPriceDetailsFragment fragment=new QuotedPriceDetailsFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("is_price_sort",isPriceSort);
        bundle.putString("itemid", itemid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BaseAdapter getAdaptor() {
        return new QuotedPriceDetailsAdaptor(getActivity());
    }

    @Override
    public XHttpRequest getRequest(int pageNo) {
        QuotedPriceDetailsRequest request = new QuotedPriceDetailsRequest();
        Map<String, String> data = new HashMap<>();
        data.put("itemid", itemId);
        // Page size is fixed at 20; the current user's id comes from GlobleCache, so a user must
        // be stored there.
        data.put("pagesize", "20");
        data.put("pageid", pageNo + "");
        data.put("userid", GlobleCache.getInst().getUser().userid + "");
        // Adds ascending price order only when requested; otherwise no order_by is sent.
        if (isPriceSort)
            data.put("order_by", "price_asc");
        request.setParams(data);
        return request;
    }

    @Override
    public void addAll(BaseAdapter adapter, BaseDo baseDo) {
        // An empty page changes nothing, so existing rows stay; a non-empty page 1 replaces the
        // rows, and later pages append.
        if (((QuotedPriceDetailsResponed) baseDo).rslist.length > 0) {
            if (pageNo == 1) {
                ((QuotedPriceDetailsAdaptor) adapter).removeAll();
            }
            ((QuotedPriceDetailsAdaptor) adapter).addAll(((QuotedPriceDetailsResponed) baseDo).rslist);
        }
    }

    @Override
    public Class responseClass() {
        return QuotedPriceDetailsResponed.class;
    }
}
