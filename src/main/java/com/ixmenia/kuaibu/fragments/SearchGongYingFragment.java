package com.ixmenia.kuaibu.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * Supply tab of the search page: all and VIP supply lists, and a control that opens the category
 * picker. The keyword comes from MainActivity.searchKeyWord. A category picked on the home page
 * (glApplication.catIdList) is applied when this tab resumes.
 */
public class SearchGongYingFragment extends BaseFragment implements View.OnClickListener {

    private FragmentTabHelper<Fragment> tabHelper;
    private TabSelect tabSelect;
    private String catId = "";
    private static final int CATEGORY_CODE = 100;
    /**
     * True from onCreateView to the first onResume: the shown list was just made and its first page is loading.
     */
    private boolean listsMade;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_tabs, container, false);
        // The child manager keeps these lists and their tags apart from the other search tabs.
        tabHelper = new FragmentTabHelper<>(getChildFragmentManager(), R.id.search_sub_container);
        tabHelper.put(R.id.search_sub_tab1, showFragment(0));
        tabHelper.put(R.id.search_sub_tab2, showFragment(1));
        tabSelect = new TabSelect();
        tabSelect.add(view.findViewById(R.id.search_sub_tab1));
        tabSelect.add(view.findViewById(R.id.search_sub_tab2));
        tabSelect.setOnClickListener(this);
        showTab(R.id.search_sub_tab1);
        view.findViewById(R.id.search_sub_category).setOnClickListener(this);
        listsMade = true;
        return view;
    }

    /**
     * vip 1 lists VIP supplies only, 0 all of them; search results are not grouped by date.
     */
    private SearchShowSupplyFragment showFragment(int vip) {
        SearchShowSupplyFragment fragment = SearchShowSupplyFragment.getGYFragment(vip);
        fragment.isSearch = true;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity stores the home page's category result here. It holds the picked SubcateDo
        // items although the field is declared as a list of String, so items are read as Object.
        List<?> picked = glApplication.getInstance().catIdList;
        if (picked != null) {
            glApplication.getInstance().catIdList = null;
            setCatId(picked);
            if (listsMade) {
                searchAfterFirstPage();
            } else {
                doSearch();
            }
        }
        listsMade = false;
    }

    /**
     * Searching while the new list loads its first page would send a second request: the unfiltered page could
     * answer last and replace the search result, and its loading dialog would stay up. The search waits for that
     * page instead.
     */
    private void searchAfterFirstPage() {
        final ListAdapter list = ((ListView) tabHelper.get(tabSelect.getTabId()).getView().findViewById(R.id.listView)).getAdapter();
        list.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                list.unregisterDataSetObserver(this);
                doSearch();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_sub_category) {
            Intent intent = new Intent(getActivity(), LeiMuActivity.class);
            intent.putExtra("job", 2);
            startActivityForResult(intent, CATEGORY_CODE);
        } else {
            showTab(v.getId());
        }
    }

    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CATEGORY_CODE && resultCode == 100) {
            setCatId((ArrayList<?>) data.getSerializableExtra("leimu"));
            doSearch();
        }
    }

    /**
     * Joins the catids of the picked categories with commas, e.g. "3,7,12".
     */
    private void setCatId(List<?> subcateDos) {
        catId = "";
        for (int i = 0; i < subcateDos.size(); i++) {
            if (i != 0) {
                catId = catId + ",";
            }
            catId = catId + ((SubcateDo) subcateDos.get(i)).catid;
        }
    }

    /**
     * Searches the shown list with the host's keyword and the picked categories.
     */
    public void doSearch() {
        SearchShowSupplyFragment fragment = (SearchShowSupplyFragment) tabHelper.get(tabSelect.getTabId());
        fragment.doSearch(catId);
    }
}
