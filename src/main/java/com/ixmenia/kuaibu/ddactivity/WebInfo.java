/*
 * Shows an HTML string passed in the intent extra "info" in a WebView under a title bar. initData
 * and initView must both run before setView, which needs the string and the view.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

public class WebInfo extends Activity {

	private WebView webInfo;
	private String info;
	private static final String TITLE="详细信息";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dd_activity_web_info);
		setTitle(TITLE);
		initData();
		initView();
		setView();
		
	}
	private void setTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		Button back = (Button) findViewById(R.id.title_back);
		Button more = (Button) findViewById(R.id.title_right);

		titleTxt.setText(title);
		more.setVisibility(View.GONE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
			}
		});


	}
	private void initView() {
		webInfo=(WebView)findViewById(R.id.dd_web);
	}
	private void setView() {
		if (info != null) {
			Log.e("info", "addview");
			// With a null base URL, WebView uses about:blank as the base, so relative links and
			// images in the HTML have nothing to resolve against.
			webInfo.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
		}
	}
	private void initData() {
		info = super.getIntent().getStringExtra("info");
		// A missing extra leaves info null, and setView then leaves the WebView empty.
		if (info != null) {
			Log.e("info", info);
		}
		
	}
}
