/*
 * Shows a contact panel for one user: their mobile number, plus taps that open shop details, chat,
 * a phone call or an SMS draft. A positive "userid" extra is fetched through UserService, and the
 * success callback posts message 0 to mHandler, which calls initView. Otherwise the cached
 * logged-in user is used directly. initView binds the views, sets the listeners and reads mUser,
 * so it runs only after mUser has been assigned.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShowBaojiaActivity extends Activity {
	
	private RelativeLayout relative_layout;
	private LinearLayout ll_detail_im,ll_detail_phone,ll_detail_sms;
	private TextView phonetv;
	/**
	 * Set before initView runs, and read by every click handler built there.
	 */
	private User mUser;
	private int userId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);         //除去标题
		setContentView(R.layout.activity_baojia_show);
		userId=getIntent().getIntExtra("userid", -1);
		initData();
	}
	
	private void initData(){
		// An id of 0 or below, including the -1 default, skips the network. If the cached user is
		// also null, no view is bound and the screen has no listeners.
		if(userId>0){
			RestAdapter restAdapter = new RestAdapter.Builder()
			.setConverter(GsonUtils.createConverGson())
			.setEndpoint("http://api.shop-platform.example/app/").build();
	UserService service = restAdapter.create(UserService.class);
	Map<String, String> reqData = new HashMap<String, String>();
	reqData.put("userid", userId+"");
	reqData.put("action", "all");
	service.getUser(reqData, new Callback<UserDo>() {
		@Override
		public void success(UserDo user, Response response) {
			if (user.result == 1) {
				mUser=user.data;
				// Rendering is posted through mHandler instead of being done inline; message 0
				// selects initView.
				mHandler.sendMessage(mHandler.obtainMessage(0));
			} else {
				Toast.makeText(ShowBaojiaActivity.this, user.error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			Toast.makeText(ShowBaojiaActivity.this,
					getString(R.string.network_unavailable),
					Toast.LENGTH_SHORT).show();
		}
	});
		}else{
			mUser=GlobleCache.getInst().getUser();
			if(mUser!=null) initView();
		}
	}
	
	
	
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there.
	 * Only message 0 is acted on.
	 */
	Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initView();
				break;

			default:
				break;
			}
		}
		
	};
	
	
	private void  initView(){
		relative_layout=(RelativeLayout)findViewById(R.id.relative_layout);
		ll_detail_im= (LinearLayout) findViewById(R.id.ll_detail_im);
		ll_detail_phone= (LinearLayout) findViewById(R.id.ll_detail_phone);
		ll_detail_sms= (LinearLayout) findViewById(R.id.ll_detail_sms);
		
		phonetv=(TextView)findViewById(R.id.phonetv);
		// Concatenating with an empty string turns mobile into a String whatever its declared
		// type.
		phonetv.setText(mUser.mobile+"");
		
		relative_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the panel opens ShopDetailsActivity with this user's id, and that screen
				// fetches the user again.
				Intent intent=new Intent(ShowBaojiaActivity.this,ShopDetailsActivity.class);
				intent.putExtra("userid", mUser.userid);
				startActivity(intent);
			}
		});
		ll_detail_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GlobleCache.getInst().getUser() == null) {
					Intent intent = new Intent(
							ShowBaojiaActivity.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent it = new Intent(
							ShowBaojiaActivity.this, ChatActivity.class);
					Bundle mBundle = new Bundle();
					if (mUser != null) {
						mBundle.putString("userName", mUser.truename);
						mBundle.putString("userId", mUser.userid + "");
					}
					it.putExtras(mBundle);
					startActivity(it);
				}
				
			}
		});
		ll_detail_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calling requires a logged-in viewer. ACTION_CALL dials at once and needs the
				// CALL_PHONE permission.
				if (GlobleCache.getInst().getUser() == null) {
					Toast.makeText(getApplicationContext(),
							R.string.user_not_log, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + mUser.mobile));
					startActivity(intent);
				}
			}
		});
		ll_detail_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobleCache.getInst().getUser() == null) {
					Toast.makeText(getApplicationContext(),
							R.string.user_not_log, Toast.LENGTH_SHORT).show();
				} else {
					// Unlike ShopDetailsActivity, this message takes the viewer's number from
					// getMobile rather than getTelephone.
					String sms_content = "您好，"
							+ mUser.truename
							+ "，我对您在快布发布的比较感兴趣，请在线联系或联系 "
							+ GlobleCache.getInst().getUser().getMobile()
							+ "，我在快布的店铺名为“"
							+ GlobleCache.getInst().getUser().getCompany()
							+ "”";
					SmsManager smsManager = SmsManager.getDefault();
					Uri uri = Uri.parse("smsto:" + mUser.mobile);
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
					sendIntent.putExtra("sms_body", sms_content);
					startActivity(sendIntent);
				}
			}

		});
	}
	
}
