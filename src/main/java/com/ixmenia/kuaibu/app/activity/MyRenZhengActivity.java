/*
 * Shows the user's company verification status and lets an unverified user tap the company row to
 * open the verification screen. The status is read once, at creation, from the cached user's group
 * id. The static launcher sends a visitor with no cached user to login.
 */
package com.ixmenia.kuaibu.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.YhRenzheng;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.utils.GlobleCache;

public class MyRenZhengActivity extends BaseActivity  implements View.OnClickListener{
	private LinearLayout rlt_company_auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_zheng);
		rlt_company_auth = (LinearLayout)findViewById(R.id.company_auth);
		rlt_company_auth.setOnClickListener(this);
		
		textView(R.id.main_head_title).setText("我的认证");
		finish(R.id.head_title_left);
		invisible(R.id.head_title_right);
		// A group id of 7 or higher shows the row as verified, in green, with the arrow hidden and
		// the row not clickable. A lower id keeps the row clickable. With no user the row is not
		// clickable either. setClickable runs after setOnClickListener because attaching a
		// listener makes a view clickable again.
		if(GlobleCache.getInst().getUser() != null){
			if(GlobleCache.getInst().getUser().getGroupid()>=7){
				rlt_company_auth.setClickable(false);
				textView(R.id.qiye).setText("已认证");
				textView(R.id.qiye).setTextColor(Color.parseColor("#008616"));
				imageView(R.id.arrow).setVisibility(View.GONE);
				}else{
					rlt_company_auth.setClickable(true);
					textView(R.id.qiye).setText("未认证");
				}
		}else{
			rlt_company_auth.setClickable(false);
			textView(R.id.qiye).setText("未认证");
			imageView(R.id.arrow).setVisibility(View.VISIBLE);
		}
		
		
	}
	
	
	public static void startActivity(Context context){
		if(GlobleCache.getInst().getUser() == null){
			Intent intent = new Intent(context, Yhlogin.class);
			context.startActivity(intent);
		}else {
			Intent intent = new Intent(context, MyRenZhengActivity.class);
			context.startActivity(intent);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.company_auth:
			Intent it = new Intent(MyRenZhengActivity.this,YhRenzheng.class);
			startActivity(it);
			break;
		}
	}

}
