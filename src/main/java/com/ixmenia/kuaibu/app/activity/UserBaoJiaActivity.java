/*
 * Lets a logged-in user submit a price quote for the item whose id arrives as the "itemid" string
 * extra. The form has a price field, a note field and two mutually exclusive image buttons whose
 * choice is kept in choosebt and sent as typeid. Tapping confirm checks login, a non-empty price
 * and a decimal price, in that order, then conformdata checks the network and posts the form. The
 * loading overlay stays up until the response callback hides it. A result of "1" closes the
 * screen, and any other result shows the server's "error" text.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.NetWorkUtil;
import com.ixmenia.kuaibu.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我要报价

public class UserBaoJiaActivity extends Activity implements View.OnClickListener
{
	private EditText priceedit;
	/**
	 * Parsed once in onCreate from the string extra and sent back as the "itemid" form field.
	 */
	private int itemid;
	private EditText contentedit;
	private TextView conform;
	private ImageButton bt1,bt2;
	/**
	 * 0 when the first button is selected and 1 for the second; sent as text ("0" or "1") in the
	 * typeid field.
	 */
	private int choosebt = 0;
	/**
	 * Loading overlay: shown just before the post and hidden on every callback branch and on a
	 * thrown exception.
	 */
	private FrameLayout loadcontent;
	
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		this.setContentView(R.layout.baojia_activity);
		// Integer.valueOf turns the extra's text into the id, e.g. "42" becomes 42.
		itemid = Integer.valueOf(getIntent().getStringExtra("itemid"));
		priceedit = (EditText)super.findViewById(R.id.price);
		contentedit = (EditText)super.findViewById(R.id.beizhu);
		bt1 = (ImageButton)super.findViewById(R.id.select1);
		bt2 = (ImageButton)super.findViewById(R.id.select2);
		conform = (TextView)super.findViewById(R.id.conform);
		loadcontent = (FrameLayout)super.findViewById(R.id.load_content);
		this.initHeader();
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		// Marks the first button as selected so the screen matches the initial choosebt of 0.
		bt1.setImageResource(R.drawable.selected);
		choosebt = 0;
		conform.setOnClickListener(this);
	}

	private void initHeader()
	{
		TextView tv = (TextView) super.findViewById(R.id.main_head_title);
		tv.setText("报价");
		ImageView ig = (ImageView) super.findViewById(R.id.head_title_left);
		ig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.select1:
				bt1.setImageResource(R.drawable.selected);
				bt2.setImageResource(R.drawable.selectno);
				choosebt = 0;
			break;
			case R.id.select2:
				bt1.setImageResource(R.drawable.selectno);
				bt2.setImageResource(R.drawable.selected);
				choosebt = 1;
			break;
			case R.id.conform:
				// Without a cached user, send the user to login and stop before any field checks.
				if(GlobleCache.getInst().getUser() == null){
					toLogin();
					break;
				}
				// An empty price gets the incomplete-form message, and only non-empty text reaches
				// the decimal check with its not-money message.
				if(!priceedit.getText().toString().equals("")){
					if(StringUtils.isBigDecimal(priceedit.getText().toString())){
						conformdata();
					}else
					Toast.makeText(getApplicationContext(), R.string.error_msg_not_money,
								   Toast.LENGTH_SHORT).show();
				}else
				Toast.makeText(getApplicationContext(), R.string.error_not_complte,
							   Toast.LENGTH_SHORT).show();
				break;
			default:
			break;
		}
	}
	
	/**
	 * Posts the quote only when the network check passes; the response is handled asynchronously
	 * by the listener registered first.
	 */
	private void conformdata(){
		if(NetWorkUtil.isNetWork(UserBaoJiaActivity.this))
			{
			HttpClientUtil httpClientUtil = new HttpClientUtil();
			httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
					@Override
					public void OnGetData(String result) {
						// A null result is treated as a connection failure.
						if (result == null) {
							loadcontent.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), R.string.server_connect_error,
										   Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject obs = new JSONObject(result);
								// getString also returns a numeric "result" as text, so both 1 and
								// "1" count as success.
								if (obs.getString("result").equalsIgnoreCase("1")) {
									Toast.makeText(getApplicationContext(), "报价成功",
												   Toast.LENGTH_SHORT).show();
									loadcontent.setVisibility(View.GONE);
									finish();
								} else if (obs.getString("result").equalsIgnoreCase("-11")) {
									loadcontent.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(), obs.getString("error").toString(),
												   Toast.LENGTH_SHORT).show();
								} else {
									loadcontent.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(), obs.getString("error").toString(),
												   Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								loadcontent.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), R.string.server_connect_error,
											   Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
			// The price is sent exactly as typed, and the note may be empty.
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("token", GlobleCache.getInst().getToken());
			datas.put("itemid", itemid+"");
			datas.put("price", priceedit.getText().toString());
			datas.put("note", contentedit.getText().toString());
			datas.put("typeid", choosebt+"");
			try{
				// The overlay is shown before posting so every outcome of the callback can hide it
				// again.
				loadcontent.setVisibility(View.VISIBLE);

				httpClientUtil.postRequest("https://www.fabric-market.example/app//postBuyPrice.php",datas);
			}catch(Exception e){
				loadcontent.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.server_connect_error,
							   Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			}else
			Toast.makeText(getApplicationContext(), R.string.network_not_connected,
						   Toast.LENGTH_SHORT).show();
	}

	/**
	 * This screen stays open under the login screen, so the user returns to the form after logging
	 * in.
	 */
	private void toLogin(){
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_not_log),
					   Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this,Yhlogin.class));
	}

	
}
