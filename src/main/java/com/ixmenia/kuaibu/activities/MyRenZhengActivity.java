/*
 * Shows the signed-in user's certification status and, for users not yet certified, lets them open
 * the certification page. Status comes from the cached user's group id: 7 or more shows the
 * certified label in green, hides the arrow and disables the row. startActivity opens the login
 * page instead when no user is cached.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;

public class MyRenZhengActivity extends BaseActivity  implements View.OnClickListener{

	private LinearLayout rlt_company_auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_zheng);
		rlt_company_auth = (LinearLayout) findViewById(R.id.company_auth);
		rlt_company_auth.setOnClickListener(this);
		textView(R.id.main_head_title).setText("我的认证");
        finish(R.id.head_title_left);
        invisible(R.id.head_title_right);
           // The setClickable calls come after setOnClickListener, which itself makes the row
           // clickable, so they decide whether the row reacts to taps.
           if(GlobleCache.getInst().getUser()!=null){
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
        // With no cached user the login page opens and this screen is not started at all.
        if(GlobleCache.getInst().getUser()==null){
			Intent it = new Intent(context, UserLoginActivity.class);
			context.startActivity(it);
			return;
        }
		Intent it = new Intent(context, MyRenZhengActivity.class);
		context.startActivity(it);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_auth:
			Intent it = new Intent(this, YhRenzheng.class);
			startActivity(it);
			break;

		default:
			break;
		}
		
	}

}
