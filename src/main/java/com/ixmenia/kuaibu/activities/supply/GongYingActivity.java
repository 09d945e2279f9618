/*
 * Shows the latest-supply list screen. onCreate sets the header title and wires the back button,
 * and only on a fresh start does it add a TuanGouFragment built from the "typeid" extra into the
 * container.
 */
package com.ixmenia.kuaibu.activities.supply;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.TuanGouFragment;

/**
 * Latest supply list ("最新供应"). It hosts TuanGouFragment for the given supply typeid; a negative
 * typeid asks for every type. The rows open GongYingXiangQingActivity.
 */
public class GongYingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_gong_ying);
		((TextView) findViewById(R.id.main_head_title)).setText("最新供应");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		// After a restore the system recreates the fragment itself, so adding it here as well
		// would stack a second copy.
		if (savedInstanceState == null) {
			int typeId = getIntent().getIntExtra("typeid", -1);
			getFragmentManager().beginTransaction().add(R.id.trade_gong_ying_container, TuanGouFragment.getFragment(typeId)).commit();
		}
	}

	/**
	 * Opens this screen; the typeId becomes the "typeid" extra that onCreate reads, and -1 is used
	 * when it is absent.
	 */
	public static void startActivity(Activity activity, int typeId) {
		Intent intent = new Intent(activity, GongYingActivity.class);
		intent.putExtra("typeid", typeId);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title_left) {
			finish();
		}
	}
}
