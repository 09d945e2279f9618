/*
 * Lists shops in a DianPuFragment and links to shop search. The fragment is added only when its
 * frame is empty, so a recreated activity keeps the restored fragment instead of stacking a second
 * one.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.DianPuFragment;

public class ShopsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shops);
		setHeader();
		initView();
	}

	/**
	 * Sets the title and routes the back arrow through onClick, which finishes the activity.
	 */
	private void setHeader() {
		((TextView) findViewById(R.id.main_head_title)).setText("店铺列表");
		((ImageView) findViewById(R.id.head_title_left))
				.setOnClickListener(this);
	}

	private void initView() {
		findViewById(R.id.search_shops_layout).setOnClickListener(this);
		if (this.getFragmentManager().findFragmentById(R.id.shops_frame) == null) {
			this.getFragmentManager().beginTransaction()
					.add(R.id.shops_frame, DianPuFragment.getFragment(0, "")).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_shops_layout:
			startActivity(new Intent(this, SearchShopsActivity.class));
			break;
		case R.id.head_title_left:
			this.finish();
			break;
		case R.id.tab1_text:
		case R.id.tab2_text:
			changeTab(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the given tab as selected with its background and white text. The other tab's style is
	 * left unchanged.
	 */
	private void changeTab(int id) {
		findViewById(id).setBackgroundResource(
				R.drawable.bg_shop_tab_selected);
		((TextView) findViewById(id)).setTextColor(getResources().getColor(
				R.color.shop_tab_textColor_white));
	}
}
