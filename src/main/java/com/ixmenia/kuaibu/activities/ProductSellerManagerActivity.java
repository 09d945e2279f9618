/*
 * Hosts a ProductFragment that lists goods for the user id given in the "userid" extra, under a
 * fixed header with a back button.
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
import com.ixmenia.kuaibu.fragments.ProductFragment;

/**
 * 
 * 商家商品管理页
 *
 */
public class ProductSellerManagerActivity extends Activity implements View.OnClickListener {
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		userid = getIntent().getStringExtra("userid");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.main_head_title)).setText("商品管理");
		ImageView left = (ImageView) findViewById(R.id.head_title_left);
		left.setOnClickListener(this);
		FragmentManager fm = getFragmentManager();
		// The frame is filled only when it is empty, so after recreation the fragment restored by
		// the FragmentManager is reused instead of a second one being added on top.
		if (fm.findFragmentById(R.id.product_frame) == null) {
			fm.beginTransaction().add(R.id.product_frame, ProductFragment.getFragment(userid)).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the page without a user id, so userid is null when it is handed to
	 * ProductFragment.getFragment.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ProductSellerManagerActivity.class);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, String userid) {
		Intent intent = new Intent(context, ProductSellerManagerActivity.class);
		intent.putExtra("userid", userid);
		context.startActivity(intent);
	}
}
