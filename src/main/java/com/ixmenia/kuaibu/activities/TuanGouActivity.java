/*
 * Shows promoted products by hosting a TuanGouFragment for typeid 2 under a titled header. The
 * right header button opens LeiMuActivity to pick categories. onActivityResult then swaps in a
 * fragment built for the same typeid and the chosen catids. Request and result code 100 link the
 * picker launch to that result handling.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.TuanGouFragment;
import com.ixmenia.kuaibu.models.SubcateDo;

import java.util.ArrayList;

public class TuanGouActivity extends Activity implements View.OnClickListener {
	private int typeid = 2;
	private Fragment newFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuangou);
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText("促销商品");
		TextView filtrate = (TextView) findViewById(R.id.head_title_right);
		filtrate.setText("筛选");
		filtrate.setOnClickListener(this);
		filtrate.setVisibility(View.VISIBLE);
		findViewById(R.id.head_title_left).setOnClickListener(this);

		// The fragment is added only on first creation; after a recreation the FragmentManager
		// restores the existing one, so adding again would stack a second fragment.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			newFragment = TuanGouFragment.getFragment(typeid);
			ft.add(R.id.container, newFragment).commitAllowingStateLoss();
		}

	}
	
	/**
	 * Static helper that starts this activity with no extras.
	 */
	public  static  void startActivity(Context context){
		Intent mIntent=new Intent(context,TuanGouActivity.class);
		context.startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title_left) {
			finish();
		} else if (v.getId() == R.id.head_title_right) {
			Intent intent = new Intent(this, LeiMuActivity.class);
			// Passes the job and typeid extras to the picker and launches it with request code
			// 100.
			intent.putExtra("job", 1048577);
			intent.putExtra("typeid", typeid);
			startActivityForResult(intent, 100);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with both request and result code 100 is handled; anything else is
		// ignored.
		if (requestCode == 100 && resultCode == 100) {
			@SuppressWarnings("unchecked")
			ArrayList<SubcateDo> items = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
			String catId = "";
			// Joins the catids with commas. For example, catids 5 and 8 build "5,8,", and the
			// trailing comma is then cut to give "5,8".
			for (int i = 0; i < items.size(); i++) {
				catId += items.get(i).catid + ",";
			}
			// With an empty selection catId stays "", and the guard skips the substring, which
			// would throw for an end index of -1.
			if(items.size()>0){
				catId = catId.substring(0, catId.length() - 1);

			}
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			newFragment = TuanGouFragment.getFragment(typeid,catId);
			// replace removes any earlier fragment in the container, so each filter result takes its
			// place.
			ft.replace(R.id.container, newFragment).commitAllowingStateLoss();
		}

	}

}
