/*
 * Shows the signed-in user's supply list in a fragment and puts an add button in the header. The
 * add button and the static launcher both check the cached user first, and a visitor with no user
 * goes to the login screen instead.
 */
package com.ixmenia.kuaibu.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.app.caigou.CaigouPublish;
import com.ixmenia.kuaibu.app.fragment.MyGongYingFragment;
import com.ixmenia.kuaibu.utils.GlobleCache;

public class MyGongYingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gong_ying);
		
		textView(R.id.main_head_title).setText("我的供应");
		finish(R.id.head_title_left);
		textView(R.id.head_title_right).setText("添加+");
		findViewById(R.id.head_title_right).setVisibility(View.VISIBLE);
		findViewById(R.id.head_title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(GlobleCache.getInst().getUser() != null){
					startActivity(new Intent(MyGongYingActivity.this, CaigouPublish.class));
				}else{
					startActivity(new Intent(MyGongYingActivity.this, Yhlogin.class));
				}
			}
		});
		
		// The fragment comes from a static factory and has isSearch set to true before it is added
		// to the container.
		MyGongYingFragment gongYingFragment=MyGongYingFragment.getMyGongYingFragment();
		gongYingFragment.isSearch=true;
		getFragmentManager().beginTransaction().add(R.id.container,gongYingFragment).commit();
	}
	
	/**
	 * Callers can use this instead of a plain intent so that a visitor with no cached user lands
	 * on login rather than on this screen.
	 */
	public static void startActivity(Context context){
		if(GlobleCache.getInst().getUser() == null){
			Intent intent = new Intent(context, Yhlogin.class);
			context.startActivity(intent);
		}else {
			Intent intent = new Intent(context, MyGongYingActivity.class);
			context.startActivity(intent);
		}
	}

}
