/*
 * Hosts two SCSearchShowProductFragment lists, typeid 0 and 1, in a child container. Each list is
 * keyed by the id of its tab view, and FragmentTabHelper and TabSelect switch between them
 * together. On return from LeiMuActivity the picked catids are joined into catId and passed to the
 * shown list's doSearch. catId outlives tab switches and is reused by later doSearch calls from
 * the host.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

import java.util.ArrayList;

/**
 * Product tab of the mall search: all products and the quick-buy samples (typeid 1), and a
 * control that opens the category picker. The keyword comes from ShangChangSearchActivity.searchKeyWord.
 */
public class SCSearchChanPingFragment extends BaseFragment implements View.OnClickListener {

    private FragmentTabHelper<Fragment> tabHelper;
    private TabSelect tabSelect;
    private String catId = "";
    /**
     * Request code for the category picker, checked in onActivityResult.
     */
    private static final int CATEGORY_CODE = 100;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment_tabs, container, false);
        // The child manager keeps these lists and their tags apart from the shop tab's.
        tabHelper = new FragmentTabHelper<>(getChildFragmentManager(), R.id.search_sub_container);
        tabHelper.put(R.id.search_sub_tab1, SCSearchShowProductFragment.getFragment(0));
        tabHelper.put(R.id.search_sub_tab2, SCSearchShowProductFragment.getFragment(1));
        tabSelect = new TabSelect();
        tabSelect.add(view.findViewById(R.id.search_sub_tab1));
        tabSelect.add(view.findViewById(R.id.search_sub_tab2));
        ((TextView) view.findViewById(R.id.search_sub_tab2)).setText(R.string.search_tab_sample);
        tabSelect.setOnClickListener(this);
        // Tab 1 is shown and marked selected before the view is returned, so a list is visible at
        // once.
        showTab(R.id.search_sub_tab1);
        view.findViewById(R.id.search_sub_category).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_sub_category) {
            Intent intent = new Intent(getActivity(), LeiMuActivity.class);
            intent.putExtra("job", 2);
            startActivityForResult(intent, CATEGORY_CODE);
        } else {
            // Any other click comes from a tab view. Its id is the same key used in tabHelper.put.
            showTab(v.getId());
        }
    }

    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 is handled. Any other result, such as a cancel (0) or RESULT_OK
        // (-1), leaves catId as it was.
        if (requestCode == CATEGORY_CODE && resultCode == 100) {
            ArrayList<SubcateDo> subcateDos = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
            // Picks with catid 3 and 7 give "3,7"; an empty list gives "".
            catId = "";
            for (int i = 0; i < subcateDos.size(); i++) {
                if (i != 0) {
                    catId = catId + ",";
                }
                catId = catId + subcateDos.get(i).catid;
            }
            doSearch();
        }
    }

    /**
     * Searches the shown list with the host's keyword and the picked categories.
     */
    public void doSearch() {
        // getTabId is the selected tab's id, which is also the key in tabHelper. The cast holds
        // because both entries are SCSearchShowProductFragment.
        SCSearchShowProductFragment fragment = (SCSearchShowProductFragment) tabHelper.get(tabSelect.getTabId());
        fragment.doSearch(catId);
    }
}
