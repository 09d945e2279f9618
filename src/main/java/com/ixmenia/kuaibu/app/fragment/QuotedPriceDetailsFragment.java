/*
 * Lists the price quotes for one item, optionally sorted by ascending price, through the hooks
 * that BaseListFragment overrides. onCreate reads the item id and sort flag placed by
 * getQuotedPriceLists, and getRequest turns them into request parameters. responseClass names the
 * reply type, and addAll copies the reply's rows into the adapter that getAdaptor creates.
 */
package com.ixmenia.kuaibu.app.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixmenia.kuaibu.app.adaptor.QuotedPriceDetailsAdaptor;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.baojia.QuotedPriceDetailsRequest;
import com.ixmenia.kuaibu.net.model.baojia.QuotedPriceDetailsResponed;
import com.ixmenia.kuaibu.net.model.gongying.BaseDo;

import java.util.HashMap;
import java.util.Map;

public class QuotedPriceDetailsFragment extends BaseListFragment{

    private String itemId;
    private boolean isPriceSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, as the factory does; itemid is null if absent.
        isPriceSort = getArguments().getBoolean("is_price_sort", false);
        itemId = getArguments().getString("itemid");
    }

    public static QuotedPriceDetailsFragment getQuotedPriceLists(boolean isPriceSort, String itemId) {
        QuotedPriceDetailsFragment f = new QuotedPriceDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("is_price_sort",isPriceSort);
        bundle.putString("itemid", itemId);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public BaseAdapter getAdaptor() {
        return new QuotedPriceDetailsAdaptor(getActivity());
    }

    /**
     * Only itemid and, when sorting, order_by=price_asc go into the parameters; pageNo is not
     * added.
     */
    @Override
    public XHttpRequest getRequest(int pageNo) {
        QuotedPriceDetailsRequest request = new QuotedPriceDetailsRequest();
        Map<String, String> data = new HashMap<>();
        data.put("itemid", itemId);
        if(isPriceSort){
            data.put("order_by", "price_asc");
        }
        request.setParams(data);
        return request;
    }

    /**
     * Casts both the adapter and the reply, so they must be the types from getAdaptor and
     * responseClass. An empty rslist adds nothing.
     */
    @Override
    public void addAll(BaseAdapter adapter, BaseDo baseDo) {
        if(((QuotedPriceDetailsResponed)baseDo).rslist.length>0){
            ((QuotedPriceDetailsAdaptor)adapter).addAll(((QuotedPriceDetailsResponed)baseDo).rslist);}
    }

    @Override
    public Class responseClass() {
        return QuotedPriceDetailsResponed.class;
    }

}
