/*
 * Shows a product list in a ChanPingFragment built from the optional "keyword" and "catid" extras,
 * with a filter button that opens LeiMuActivity. The launchers here set at most catid, so keyword
 * is null when the page is started through them.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.ChanPingFragment;

public class ProductsActivity extends Activity implements View.OnClickListener {
	private String mCatid;
	private String mKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		mKeyword = getIntent().getStringExtra("keyword");
		mCatid =getIntent().getStringExtra("catid");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.main_head_title)).setText("产品列表");
		TextView right = (TextView) findViewById(R.id.head_title_right);
		right.setText("筛选");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		left.setOnClickListener(this);
		FragmentManager fm = getFragmentManager();
		// The fragment is added only when the frame is empty, so recreating the activity reuses
		// the restored list rather than stacking a new one.
		if (fm.findFragmentById(R.id.product_frame) == null) {
			fm.beginTransaction().add(R.id.product_frame, ChanPingFragment.getFragment(0,mKeyword,mCatid)).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_title_left:
			finish();
			break;
		case R.id.head_title_right:
			Intent intent = new Intent(this, LeiMuActivity.class);
			// 筛选页的任务标识
			intent.putExtra("job", 1048579);
			startActivity(intent);
			// This page finishes after opening the filter page, so going back from there does not
			// return to the old list.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With this overload both catid and keyword are null when the fragment is built.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ProductsActivity.class);
		context.startActivity(intent);
	}
	public static void startActivity(Context context, String catid) {
		Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra("catid", catid);
		context.startActivity(intent);
	}
}
