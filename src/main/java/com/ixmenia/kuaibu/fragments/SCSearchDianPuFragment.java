/*
 * Hosts two tabbed store-result lists and a category picker, and pushes the picked categories into
 * the list that is currently visible. onCreateView registers one SCSearchShowDianPuFragment per
 * tab, with vip 0 and vip 1. It wires both tab views and the picker button to onClick, then shows
 * the first tab. Tapping the picker starts LeiMuActivity for a result. onActivityResult joins the
 * returned catids into catId, and doSearch hands that string to the selected tab only, so the
 * other tab keeps its earlier filter.
 */
package com.ixmenia.kuaibu.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

import java.util.ArrayList;

public class SCSearchDianPuFragment extends BaseFragment implements View.OnClickListener {

    private FragmentTabHelper<Fragment> tabHelper;
    private TabSelect tabSelect;
    private String catId = "";
    public static final int CATEGORY_CODE = 100;
    private ArrayList<SubcateDo> subcateDos = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_scsearch_dianpu,container,false);
        tabHelper = new FragmentTabHelper<>(getFragmentManager(), R.id.fragment_dian_pu_container);
        tabHelper.put(R.id.tab1_sdp, SCSearchShowDianPuFragment.getFragment(0));
        tabHelper.put(R.id.tab2_sdp, SCSearchShowDianPuFragment.getFragment(1));
        tabSelect = new TabSelect();
        tabSelect.add(view.findViewById(R.id.tab1_sdp));
        tabSelect.add(view.findViewById(R.id.tab2_sdp));
        tabSelect.setOnClickListener(this);
        // Shows the first tab's fragment and marks its tab selected, so one list is visible from
        // the start.
        showTab(R.id.tab1_sdp);
        view.findViewById(R.id.tab3_sdp).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tab3_sdp){
            // The request code is CATEGORY_CODE, and onActivityResult matches on that code before
            // reading the returned list.
            Intent intent = new Intent(getActivity(),LeiMuActivity.class);
            intent.putExtra("job",2);
            startActivityForResult(intent, CATEGORY_CODE);
        }else{
            showTab(v.getId());
        }
    }

    /**
     * Keeps the shown fragment and the highlighted tab in step; both are keyed by the same view
     * id.
     */
    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 for the picker request is handled. Any other return leaves catId
        // and both lists unchanged.
        if(requestCode == CATEGORY_CODE && resultCode == 100){
            subcateDos = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
            catId = "";
            // Builds a comma-separated string, e.g. catids 5 and 8 give "5,8". An empty list
            // leaves catId as "" and still triggers a search.
            for(int i=0; i<subcateDos.size();i++){
                if(i!=0){
                    catId = catId +",";
                }
                catId = catId + subcateDos.get(i).catid;
            }
            doSearch();
        }
    }

    public void doSearch(){
        // Both tabs hold SCSearchShowDianPuFragment instances, so the cast holds for either
        // selected id.
        SCSearchShowDianPuFragment fragment = (SCSearchShowDianPuFragment) tabHelper.get(tabSelect.getTabId());
        fragment.doSearch(catId);
    }
}
