/*
 * Two-tab search screen that switches between a shop-search fragment and a product-search
 * fragment. TabSelect tracks the chosen tab, and FragmentTabHelper shows the fragment registered
 * under that view id. Tapping the keyword box opens ZuiJinSearchActivity for a result; the
 * returned keyword and type choose the tab and fill both the box and the public searchKeyWord
 * field. The truetv view calls doSearch on the fragment of the current tab.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.SCSearchChanPingFragment;
import com.ixmenia.kuaibu.fragments.SCSearchDianPuFragment;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

/**
 * 搜索
 */
public class ShangChangSearchActivity extends Activity implements View.OnClickListener {

    private TabSelect tabSelect;
    private FragmentTabHelper<Fragment> tabHelper;
    /**
     * Tab code passed to ZuiJinSearchActivity: 3 for the store tab and 4 for the product tab. It
     * starts at 3 to match the store tab selected in onCreate.
     */
    private int type = 3;
    private EditText medt_keyWord;
    /**
     * Public, and updated only in onActivityResult; it stays empty until a keyword comes back.
     */
    public String searchKeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangchang_search);
        findViewById(R.id.head_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.main_head_title)).setText("搜索");
        tabSelect = new TabSelect();
        tabSelect.add(findViewById(R.id.search_store));
        tabSelect.add(findViewById(R.id.search_product));
        tabSelect.setOnClickListener(this);

        tabHelper = new FragmentTabHelper<>(getFragmentManager(), R.id.search_tab_container);
        // Each tab view id maps to one fragment instance, and the truetv case relies on these
        // exact types when it casts.
        tabHelper.put(R.id.search_store, new SCSearchDianPuFragment());
        tabHelper.put(R.id.search_product, new SCSearchChanPingFragment());
        tabSelect.setFragmentTabHelper(tabHelper);
        medt_keyWord = (EditText) findViewById(R.id.search_keyword);
        medt_keyWord.setOnClickListener(this);
        findViewById(R.id.truetv).setOnClickListener(this);
        tabSelect.selectTab(R.id.search_store);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            case R.id.search_store:
                type = 3;
                tabSelect.selectTab(id);
                break;
            case R.id.search_product:
                type = 4;
                tabSelect.selectTab(id);
                break;
            case R.id.head_title_left:
                finish();
                break;
            case R.id.search_keyword:
                Intent intent = new Intent(this, ZuiJinSearchActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("searchType", 1);
                // Request code 1 is not checked on return; onActivityResult tests resultCode 1
                // instead.
                startActivityForResult(intent, 1);
                break;
            case R.id.truetv:
                // The casts follow the mapping set in onCreate; a tab id with no case here runs no
                // search.
                switch (tabSelect.getTabId()) {
                    case R.id.search_store:
                        ((SCSearchDianPuFragment) tabHelper.get(tabSelect.getTabId())).doSearch();
                        break;
                    case R.id.search_product:
                        ((SCSearchChanPingFragment) tabHelper.get(tabSelect.getTabId())).doSearch();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Only result code 1 is handled; any other code, including RESULT_CANCELED (0),
            // changes nothing.
            if (1 == resultCode) {
                String keySearch = data.getStringExtra("keyword");
                // A missing "type" yields 1, which matches neither tab, so the tab stays as it was
                // while the keyword is still applied.
                type = data.getIntExtra("type", 1);
                if (type == 3) {
                    tabHelper.showFragment(R.id.search_store);
                    tabSelect.selectTab(R.id.search_store);
                } else if (type == 4) {
                    tabHelper.showFragment(R.id.search_product);
                    tabSelect.selectTab(R.id.search_product);
                }

                medt_keyWord.setText(keySearch);
                // Puts the cursor after the last character. A null keyword throws here and the
                // catch swallows it, so searchKeyWord is left unchanged.
                medt_keyWord.setSelection(keySearch.length());
                searchKeyWord = keySearch;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
