/*
 * Shows system messages passed in as JSON. onCreate reads the intent extra "json", parses it into
 * messageBean with Gson, then inflates one item row per syslist entry into the list layout.
 * initView and initData must run before loadMessage, which needs both the layout and the parsed
 * bean.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmenia.kuaibu.R;

import java.lang.reflect.Type;

public class MessageDetail extends Activity {

	private LinearLayout listMessage;
	private String beanStr;
	private static final String TITLE = "系统消息";

	private MessageBean messageBean = new MessageBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dd_activity_message_detail);
		setTitle(TITLE);
		initView();
		initData();
		loadMessage(listMessage);
	}

	private void initView() {
		listMessage = (LinearLayout) findViewById(R.id.message_detail_list);
	}

	private void loadMessage(LinearLayout list) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		// Gson returns null for a null or empty JSON string, and a failed parse leaves the default
		// bean with no data, so each of these checks can be the one that stops the loop.
		if (messageBean != null && messageBean.data != null
				&& messageBean.data.syslist != null) {
			for (int i = 0; i < messageBean.data.syslist.size(); i++) {
				// Inflating with no parent drops the item layout's root layout parameters, so
				// addView gives the row the list's default ones.
				view = inflater.inflate(
						R.layout.dd_activity_message_detail_item, null);
				list.addView(view);
				setItem(view, i);
			}
		}

	}

	private void setItem(View view, int position) {

	}

	private void initData() {
		beanStr = super.getIntent().getStringExtra("json");
		readJson(beanStr);
	}

	private void printInfo(String info) {
		String tag = "Info";
		Log.e(tag, info);
	}

	private void readJson(String json) {
		try {

			Gson gson = new Gson();
			Type bean = new TypeToken<MessageBean>() {
			}.getType();
			messageBean = gson.fromJson(json, bean);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As a private overload taking String, this is what setTitle(TITLE) calls, not
	 * Activity.setTitle.
	 */
	private void setTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		Button back = (Button) findViewById(R.id.title_back);
		Button more = (Button) findViewById(R.id.title_right);

		more.setVisibility(View.GONE);
		titleTxt.setText(title);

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

}
