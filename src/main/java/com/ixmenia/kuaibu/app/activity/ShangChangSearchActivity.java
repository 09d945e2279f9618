/*
 * Runs a marketplace search split into a store tab and a product tab, each backed by its own
 * fragment. The keyword and the current tab type (3 for stores, 4 for products) are pushed into
 * the fragments through static setType calls before a tab is shown. Tapping the keyword box opens
 * a separate recent-search screen, whose result sets the keyword and tab here. The search button
 * saves any non-empty keyword to the recent history.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.fragment.SCSearchChanPingFragment;
import com.ixmenia.kuaibu.app.fragment.SCSearchDianPuFragment;
import com.ixmenia.kuaibu.app.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.app.tab.TabSelect;
import com.ixmenia.kuaibu.data.ZuiJinDataHelper;

public class ShangChangSearchActivity extends Activity implements
		View.OnClickListener {

	private final Activity activity = this;

	private static String catid;
	private String key;
	private EditText medt_keyWord;
	/** 搜索的类型 **/
	private int type = 3;
	private FragmentTabHelper<Fragment> tabHelper;
	private TabSelect tabSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangchang_search);
		key = getIntent().getStringExtra("search_keyword");
		// A null or empty extra becomes "" so that setText and setSelection(key.length()) below
		// have a string to work with.
		if (TextUtils.isEmpty(key)) {
			key = "";
		}
		findViewById(R.id.head_title_left).setOnClickListener(this);

		((TextView) findViewById(R.id.main_head_title)).setText("搜索");

		// 按钮Tab
		tabSelect = new TabSelect();
		tabSelect.add(findViewById(R.id.search_store)).add(
				findViewById(R.id.search_product));
		tabSelect.setOnClickListener(this);

		// 初始化fragment
		tabHelper = new FragmentTabHelper<Fragment>(this.getFragmentManager(),
				R.id.search_tab_container);
		tabHelper.put(R.id.search_store, new SCSearchDianPuFragment());
		tabHelper.put(R.id.search_product, new SCSearchChanPingFragment());
		tabSelect.setFragmentTabHelper(tabHelper);

		/** 搜索按钮 **/
		findViewById(R.id.truetv).setOnClickListener(this);

		medt_keyWord = (EditText) findViewById(R.id.search_keyword);
		// 关键词
		medt_keyWord.setOnClickListener(this);

		/** 搜索关键字显示 **/
		medt_keyWord.setText(key);

		setType(key, "", type);
		tabSelect.selectTab(R.id.search_store);
		medt_keyWord.setSelection(key.length());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (v.getId()) {
		case R.id.head_title_left:
			this.finish();
			break;
		case R.id.search_store:
			type = 3;
			setType(key, "", type);
			tabSelect.selectTab(id);
			break;
		case R.id.search_product:
			type = 4;
			setType(key, "", type);
			tabSelect.selectTab(id);
			break;// 產品

		/**
		 * 搜索按钮
		 */
		case R.id.truetv:
			key = medt_keyWord.getText().toString();
			// Both branches do the same thing: the keyword goes to the fragment for the current
			// type, and the selected tab's fragment is shown again.
			switch (tabSelect.getTabId()) {
			case R.id.search_store:
				setType(key, "", type);
				tabHelper.showFragment(tabSelect.getTabId());
				break;
			case R.id.search_product:
				setType(key, "", type);
				tabHelper.showFragment(tabSelect.getTabId());
				break;
			}

			if (!TextUtils.isEmpty(key)) {
				// 搜索保存
				ZuiJinDataHelper dbHelper = new ZuiJinDataHelper(activity);
				dbHelper.insert(key);
				dbHelper.close();
			}
			break;
		case R.id.search_keyword:
			// 跳到第二个搜索页面，公共的页面 搜索
			Intent intent = new Intent(this, ZuiJinSearchActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("searchType", 0);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Only 3 and 4 are handled; any other value leaves both fragments untouched. Every caller here
	 * passes an empty string as catid.
	 */
	private void setType(String key, String catid, int returnWhere) {
		if (returnWhere == 3) {
			SCSearchDianPuFragment.setType(key, catid);
		} else if (returnWhere == 4) {
			SCSearchChanPingFragment.setType(key, catid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 is handled. A type missing from the result defaults to 1, which
		// matches neither tab, so only the keyword text and field change. Any exception, such as
		// one from a missing result intent, is printed and the rest of the update is skipped.
		if (1 == resultCode) {
			try {
				String keySearch = data.getStringExtra("keyword");
				type = data.getIntExtra("type", 1);
				if (type == 3) {
					setType(keySearch, "", type);
					tabHelper.showFragment(R.id.search_store);
					tabSelect.selectTab(R.id.search_store);
				} else if (type == 4) {
					setType(keySearch, "", type);
					tabHelper.showFragment(R.id.search_product);
					tabSelect.selectTab(R.id.search_product);
				}
				medt_keyWord.setText(keySearch);
				medt_keyWord.setSelection(keySearch.length());
				key = keySearch;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
