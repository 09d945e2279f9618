/*
 * Lets the user report an item by picking one of five reasons and adding an optional note.
 * onCreate wires the radio group to the numeric reason code, and the confirm button runs
 * doconforms. doconforms checks that a reason is set and that the network is up, then posts the
 * report with the cached token. The loading overlay stays visible until the response callback
 * hides it, and the screen closes only when the server reports success.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.HttpClientUtil;
import com.ixmenia.kuaibu.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuBaoActivity extends Activity implements View.OnClickListener{
	private  RadioGroup reason;
	private RadioButton reason1,reason2,reason3,reason4,reason5;
	private EditText beizhu;
	private TextView conform;
	private int itemid;
	private FrameLayout load_content;
	/**
	 * -1 means no reason has been chosen yet, and doconforms will not submit while it holds this
	 * value.
	 */
	private int  typeid =-1;
	private int mid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubao);
		// Integer.valueOf throws NumberFormatException when the "itemid" extra is missing or not
		// numeric, so callers must pass it as a numeric string.
		itemid=Integer.valueOf(getIntent().getStringExtra("itemid"));
		// 7 is used when the caller supplies no "mid" extra.
		mid = getIntent().getIntExtra("mid", 7);
		load_content = (FrameLayout) findViewById(R.id.load_content);
		ImageView head_title_left = (ImageView) findViewById(R.id.head_title_left);
		head_title_left.setOnClickListener(this);
		this.reason=(RadioGroup) findViewById(R.id.reason);
		reason1=(RadioButton) findViewById(R.id.reason1);
		reason2=(RadioButton) findViewById(R.id.reason2);
		reason3=(RadioButton) findViewById(R.id.reason3);
		reason4=(RadioButton) findViewById(R.id.reason4);
		reason5=(RadioButton) findViewById(R.id.reason5);
		reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a zero-based code, e.g. reason3 gives 2. An id that
				// matches none of the five leaves typeid unchanged.
				if(reason1.getId() == checkedId){
					typeid=0;
				}else if(reason2.getId() == checkedId){
					typeid=1;
				}else if (reason3.getId() == checkedId){
					typeid=2;
				}else  if(reason4.getId() == checkedId){
					typeid=3;
				}else if(reason5.getId() == checkedId){
					typeid=4;
				}
			}
		});
		beizhu = (EditText)findViewById(R.id.beizhu);
		conform=(TextView) findViewById(R.id.conform);
		conform.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.conform:
				doconforms();
				break;
			case R.id.back_ll:
				finish();
				break;
			case R.id.head_title_left:
				finish();
				break;
		}
	}

	private void doconforms() {
		if (typeid==-1){
			Toast.makeText(getApplicationContext(),"请选择举报原因",0).show();
		}else {
			/** 网络检测 **/
			if (NetWorkUtil.isNetWork(this)) {

				HttpClientUtil httpClientUtil = new HttpClientUtil();
				// Every branch hides the overlay. A null result or malformed JSON counts as a
				// connection error, "1" shows success and closes the screen, and any other result
				// code shows the server's "error" text.
				httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
					@Override
					public void OnGetData(String result) {
						if (result == null) {
							load_content.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									R.string.server_connect_error,
									Toast.LENGTH_SHORT).show();

						} else {
							// JSON转换
							try {
								JSONObject obs = new JSONObject(result);
								if (obs.getString("result").equalsIgnoreCase("1")) {
									Toast.makeText(getApplicationContext(),"举报成功",0).show();
									load_content.setVisibility(View.GONE);
									finish();
								} else if (obs.getString("result").equalsIgnoreCase("-11")) {
									load_content.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											obs.getString("error").toString(),
											Toast.LENGTH_SHORT).show();

								}  else {
									load_content.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											obs.getString("error").toString(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								load_content.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(),
										R.string.server_connect_error,
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});

				Map<String, String> datas = new HashMap<String, String>();
				datas.put("token", GlobleCache.getInst().getToken());
				// The int fields are turned into strings by concatenating them with "", since the
				// request map holds only strings.
				datas.put("itemid",""+itemid);
				datas.put("typeid",""+typeid);

				datas.put("introduce",""+beizhu.getText().toString());
				datas.put("mid", "" + mid);

					// This replaces the earlier "introduce" entry, so an empty note is sent as a
					// single space (" ") and a non-empty note is sent unchanged.
					if(beizhu.getText().toString().equals("")){
						datas.put("introduce"," "+beizhu.getText().toString());
					}else{
						datas.put("introduce",""+beizhu.getText().toString());
					}

				try {
					// The overlay is shown before posting. The catch hides it again only when
					// postRequest throws synchronously; otherwise the callback hides it.
					load_content.setVisibility(View.VISIBLE);
					httpClientUtil
							.postRequest(
									"https://www.shop.example/app//postReport.php",
									datas);
				} catch (Exception e) {
					load_content.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							R.string.server_connect_error, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.network_not_connected, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
