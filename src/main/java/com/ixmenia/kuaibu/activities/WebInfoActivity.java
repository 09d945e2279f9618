/*
 * Displays an HTML string from the intent's "info" extra in a WebView, under a fixed title bar
 * whose back button finishes the activity. onCreate runs in order: set up the title bar, read the
 * extra, find the WebView, then load the HTML. Without the extra, nothing is loaded.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

/**
 * 详细信息
 */
public class WebInfoActivity extends Activity {
	private WebView webInfo;
	private String info;
	private final static String TITLE = "详细信息";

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
		Button back = (Button) findViewById(R.id.btn_title_back);
		Button more = (Button) findViewById(R.id.btn_title_right);
		titleTxt.setText(title);
		// The right-hand title button is hidden, and its listener does nothing.
		more.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebInfoActivity.this.finish();
			}
		});
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	private void initView() {
		webInfo = (WebView) findViewById(R.id.dd_web);
	}

	private void setView() {
		if (info != null) {
			Log.e("info", "addview");
			// With a null base URL plus text/html and utf-8, the string is rendered as markup
			// rather than fetched.
			webInfo.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
		}
	}

	private void initData() {
		info = super.getIntent().getStringExtra("info");
		Log.e("info", String.valueOf(info));
	}
}
