/*
 * Shows a seller's sample list. onCreate takes the "userid" extra, and initView sets the header
 * and adds a ProductFragment for that user with typeid 1 unless the frame already holds one. The
 * back button finishes the screen.
 */
package com.ixmenia.kuaibu.activities.supply;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.ProductFragment;

/**
 * 
 * 商家样品管理页: the seller's samples, the mall items of type 1.
 *
 */
public class SupplyManagerActivity extends Activity implements View.OnClickListener {
	private static final int TYPE_SAMPLE = 1;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_sample_manager);
		userid = getIntent().getStringExtra("userid");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.main_head_title)).setText("样品管理");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		FragmentManager fm = getFragmentManager();
		// The list lives in ProductFragment; typeid 1 asks it for samples instead of products.
		if (fm.findFragmentById(R.id.trade_sample_frame) == null) {
			fm.beginTransaction().add(R.id.trade_sample_frame, ProductFragment.getFragment(userid, TYPE_SAMPLE)).commit();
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
	 * Opens this screen for a seller; the userid extra is read in onCreate and passed to
	 * ProductFragment.getFragment as it is.
	 */
	public static void startActivity(Context context, String userid) {
		Intent intent = new Intent(context, SupplyManagerActivity.class);
		intent.putExtra("userid", userid);
		context.startActivity(intent);
	}
}
