/*
 * Hosts a four-tab search screen: a TabSelect bar sits over four search fragments, which a
 * FragmentTabHelper keys by the tab view ids, plus a keyword field and a search button. The static
 * returnWhere code (1 to 4) records the active tab and is shared by all instances. onResume and
 * onActivityResult call showData to reselect the tab that code names. Tapping the keyword field
 * opens ZuiJinSearchActivity. Both its returned keyword and the search button copy the keyword
 * into MainActivity.searchKeyWord, then call doSearch on the fragment for the selected tab.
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
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.ZuiJinSearchActivity;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;
import com.ixmenia.kuaibu.views.widgets.EditWithDeleteText;

public class SearchMainFragment extends Fragment implements View.OnClickListener{
	private View root = null;
	private MainActivity activity;
	private EditWithDeleteText medt_keyWord;
	
	private FragmentTabHelper<Fragment> tabHelper;
	private TabSelect tabSelect;
	private int tabId;
	/**
	 * These four statics are shared by every instance and written by setType; key is also
	 * overwritten by a keyword returned in onActivityResult.
	 */
	private static String catid;
	private static String key;
	private static int typeid;
	/**
	 * Tab code in the order caigou 1, supply 2, store 3, product 4; starts at 1, so the first tab
	 * is shown until something sets it.
	 */
	private static int returnWhere = 1;

	private static final String TAB = "tab";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.frame_search_main, container, false);
		activity = (MainActivity) getActivity();
		
		tabSelect = new TabSelect();
		tabSelect
				.add(root.findViewById(R.id.search_caigou))
				.add(root.findViewById(R.id.search_supply))
				.add(root.findViewById(R.id.search_store))				
				.add(root.findViewById(R.id.search_product));
		tabSelect.setOnClickListener(this);

		//EditText
		medt_keyWord = (EditWithDeleteText) root.findViewById(R.id.search_keyword);
		medt_keyWord.setOnClickListener(this);
		
		// Each tab view id maps to its fragment inside search_tab_container; the keys must match
		// the ids added to tabSelect, because onClick and onActivityResult cast
		// tabHelper.get(getTabId()) to a specific fragment class.
		tabHelper = new  FragmentTabHelper<Fragment>(getFragmentManager(),R.id.search_tab_container);
		tabHelper.put(R.id.search_caigou, new SearchCaiGouFragment());
		tabHelper.put(R.id.search_supply, new SearchGongYingFragment());
		tabHelper.put(R.id.search_store, new SearchDianPuFragment());        
		tabHelper.put(R.id.search_product, new SearchChanPingFragment());
        tabSelect.setFragmentTabHelper(tabHelper);   

        root.findViewById(R.id.search_button).setOnClickListener(this);

		return root;
	}
	
	public static SearchMainFragment getFragment(int param){
		SearchMainFragment fragment = new SearchMainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAB, param);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static SearchMainFragment getFragment(){
		SearchMainFragment fragment = new SearchMainFragment();
		return fragment;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		showData();
	}

	@Override
	public void onClick(View v) {		
		int id = v.getId();
		switch (id){			
			case R.id.search_caigou:					
			case R.id.search_supply:		
			case R.id.search_store:			
			case R.id.search_product:
				// Records the tapped tab as its code so showData and the keyword activity use it,
				// e.g. tapping search_store sets 3.
				if(id == R.id.search_caigou) { returnWhere = 1; } 
				if(id == R.id.search_supply) { returnWhere = 2; } 
				if(id == R.id.search_store) { returnWhere = 3; } 
				if(id == R.id.search_product) { returnWhere = 4; } 
				tabSelect.selectTab(id);
				break;
			case R.id.search_keyword:
				// Passes the active tab code as "type" and searchType 1 with request code 1; the
				// reply is handled in onActivityResult.
				Intent intent = new Intent(getActivity(),ZuiJinSearchActivity.class);
				intent.putExtra("type", returnWhere);
				intent.putExtra("searchType", 1);
				startActivityForResult(intent, 1);				
				break;
			case R.id.search_button:
				// The trimmed keyword is published on the host activity first, so the fragment
				// whose doSearch runs below can read it.
				activity.searchKeyWord = medt_keyWord.getText().toString().trim();
				switch (tabSelect.getTabId()) {
					case R.id.search_store:										
						((SearchDianPuFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case R.id.search_product:
						((SearchChanPingFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case R.id.search_caigou:
						((SearchCaiGouFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case R.id.search_supply:
						((SearchGongYingFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;					
					default:
						break;
				}
				break;
		}
	}
	
	/**
	 * Being static, this can preset keyword, category ids, tab code and type id before any
	 * instance exists; the next showData then picks the tab from returnw.
	 */
	public static void setType(String k,String ids, int returnw, int tid){
		key = k;
		catid = ids;
		returnWhere = returnw;
		typeid = tid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only result code 1 is handled; any exception, such as a null data Intent or keyword,
			// is caught and printed so the fragment keeps running.
			if (1 == resultCode) {
				key = data.getStringExtra("keyword");
				medt_keyWord.setText(key);
				medt_keyWord.setSelection(key.length());
				// Falls back to tab code 1 when the reply carries no "type".
				returnWhere = data.getIntExtra("type", 1);					
				activity.searchKeyWord = key;
				// Each case passes the tab code as the last argument of MainActivity.setType, then
				// calls doSearch on the fragment for the currently selected tab id; showData
				// afterwards moves the bar to the tab that returnWhere names.
				switch (returnWhere) {
					case 1:
						MainActivity.setType(1, key, 0, "", 1);
						((SearchCaiGouFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case 2:
						MainActivity.setType(1, key, 0, "", 2);
						((SearchGongYingFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case 3:
						MainActivity.setType(1, key, 0, "", 3);
						((SearchDianPuFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
					case 4:
						MainActivity.setType(1, key, 0, "", 4);
						((SearchChanPingFragment)tabHelper.get(tabSelect.getTabId())).doSearch();
						break;
				}
				showData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps returnWhere to a tab view id, e.g. 2 to search_supply, selects the matching R.id.tabN
	 * and then that view id. For a code outside 1 to 4, tabId keeps its previous value, which is 0
	 * before any mapping, and that value is reselected.
	 */
	private void showData(){
		switch (returnWhere) {
			case 1:
				tabId = R.id.search_caigou;
				tabSelect.selectTab(R.id.tab1);
				break;
			case 2:
				tabId = R.id.search_supply;
				tabSelect.selectTab(R.id.tab2);
				break;
			case 3:
				tabId = R.id.search_store;
				tabSelect.selectTab(R.id.tab3);
				break;
			case 4:
				tabId = R.id.search_product;
				tabSelect.selectTab(R.id.tab4);
				break;
			default:
				break;
		}
		tabSelect.selectTab(tabId);
	}

}
