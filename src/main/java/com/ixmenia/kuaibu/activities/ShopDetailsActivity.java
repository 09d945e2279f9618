/*
 * Shows one shop owner's profile (names, company, phone, address, business, two star ratings,
 * avatar) and offers call, SMS, chat, storefront and full-size avatar actions. onCreate reads the
 * "userid" extra and binds views and listeners. getRequestData then either fetches that user
 * through Retrofit's UserService, when the id is positive, or falls back to the logged-in user
 * held by GlobleCache. The result lands in mUser, which initView renders and onClick reads. Until
 * mUser is set, the call, SMS and storefront taps do nothing. Call, SMS and chat also depend on a
 * logged-in user in GlobleCache.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopDetailsActivity extends Activity implements View.OnClickListener {
	
	private ImageView mTitleBack; 
	private TextView mtitletxt;
	private RatingBar ratingBar1,ratingBar2;
	private ImageView mine_icon;
	private TextView username,company,phone,address,chanpin,dianming,name,rating1,rating2;
	private LinearLayout ll_detail_im,ll_detail_phone,ll_detail_sms,ll_detail_shop;
	private String inter="";
	/**
	 * Owner id from the "userid" extra. It is -1 when the extra is absent, and any value of 0 or
	 * below makes getRequestData show the cached logged-in user instead.
	 */
	private int userId;
	/**
	 * Profile on screen. It is null until getRequestData assigns it, and every contact action in
	 * onClick reads it.
	 */
	private User mUser;
	/**
	 * Avatar URL handed to ShowPictureActivity. It stays null when the user has no avatar, so the
	 * viewer then receives a null extra.
	 */
	private String imageUrls;
	private String mToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details);
		userId=getIntent().getIntExtra("userid", -1);
		mTitleBack = (ImageView) findViewById(R.id.head_title_left);
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mtitletxt = (TextView) findViewById(R.id.main_head_title);
		mtitletxt.setText("店铺信息");
		mine_icon= (ImageView) findViewById(R.id.mine_icon);
		mine_icon.setOnClickListener(this);
		username= (TextView) findViewById(R.id.username);
		company= (TextView) findViewById(R.id.company);
		phone= (TextView) findViewById(R.id.phone);
		address= (TextView) findViewById(R.id.address);
		chanpin= (TextView) findViewById(R.id.chanpin);
		dianming= (TextView) findViewById(R.id.dianming);
		name= (TextView) findViewById(R.id.name);
		rating1= (TextView) findViewById(R.id.rating1);
		rating2= (TextView) findViewById(R.id.rating2);
		
		ratingBar1= (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar2= (RatingBar) findViewById(R.id.ratingBar2);
		
		ll_detail_im= (LinearLayout) findViewById(R.id.ll_detail_im);
		ll_detail_im.setOnClickListener(this);
		ll_detail_phone= (LinearLayout) findViewById(R.id.ll_detail_phone);
		ll_detail_phone.setOnClickListener(this);
		ll_detail_shop= (LinearLayout) findViewById(R.id.ll_detail_shop);
		ll_detail_shop.setOnClickListener(this);
		ll_detail_sms= (LinearLayout) findViewById(R.id.ll_detail_sms);
		ll_detail_sms.setOnClickListener(this);
		// Called last so that every view initView fills is already bound.
		getRequestData();
	}
	
	
	/**
	 * Copies the user's fields into the bound views, and a null user leaves them untouched.
	 * Company fills both the company and shop-name views, and truename fills both name views.
	 */
	private void initView(User user){
		if(user!=null){
			username.setText(user.truename);
			company.setText(user.getCompany());
			phone.setText(user.getTelephone());
			address.setText(user.getAddress());
			chanpin.setText(user.getBusiness());
			dianming.setText(user.getCompany());
			name.setText(user.truename);
			// Each star value is cast to float for its rating bar and also shown as text through
			// string concatenation.
			ratingBar1.setRating((float) user.getStar1());
			ratingBar2.setRating((float) user.getStar2());
			rating1.setText(""+user.getStar1());
			rating2.setText(""+user.getStar2());
		    // The avatar is loaded and its URL kept only when it is non-empty, so an empty avatar
		    // leaves imageUrls as it was.
		    if (!TextUtils.isEmpty(user.avatar)) {
				ImageLoader.getInstance().displayImage(
						user.avatar, mine_icon,
						ImageLoaderOptions.roundImageOption());
				imageUrls = user.avatar;
			}
		}
		
	}
	 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_detail_phone:
			// Calling requires a logged-in user in GlobleCache; without one only a toast appears.
			if (GlobleCache.getInst().getUser() == null) {
				Toast.makeText(getApplicationContext(),
						R.string.user_not_log, Toast.LENGTH_SHORT).show();
			} else if (mUser != null) {
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// allows it only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mUser.mobile));
				startActivity(intent);
			}
			break;
		case R.id.ll_detail_sms:
			if (GlobleCache.getInst().getUser() == null) {
				Toast.makeText(getApplicationContext(),
						R.string.user_not_log, Toast.LENGTH_SHORT).show();
			} else if (mUser != null) {
				// The prefilled message mixes the owner's truename with the viewer's own telephone
				// and company, read from the cached logged-in user checked just above.
				String sms_content = "您好，"
						+ mUser.truename
						+ "，我对您在快布发布的比较感兴趣，请在线联系或联系 "
						+ GlobleCache.getInst().getUser().getTelephone()
						+ "，我在快布的店铺名为“"
						+ GlobleCache.getInst().getUser()
								.getCompany() + "”";
				SmsManager smsManager = SmsManager.getDefault();
				Uri uri = Uri.parse("smsto:" + mUser.mobile);
				// ACTION_SENDTO with an smsto: URI opens a messaging app on that number with the
				// "sms_body" text prefilled.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
				sendIntent.putExtra("sms_body", sms_content);
				startActivity(sendIntent);
			}
			break;
		case R.id.ll_detail_im:
			// Logged-out users are sent to login. Otherwise chat opens, with an empty bundle if
			// mUser has not loaded yet.
			if (GlobleCache.getInst().getUser() == null) {
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			} else {
				Intent it = new Intent(this, ChatActivity.class);
				Bundle mBundle = new Bundle();
				if (mUser != null) {
					mBundle.putString("userName", mUser.truename);
					mBundle.putString("userId", mUser.userid + "");
				}
				it.putExtras(mBundle);
				startActivity(it);
			}
			break;
		case R.id.ll_detail_shop:
			Intent itShop = new Intent(this, YhShangChengOne.class);
			Bundle mBundleShop = new Bundle();
			// The storefront opens only once mUser is loaded, and it passes the owner's userid as
			// an int extra.
			if (mUser != null) {
				mBundleShop.putInt("userid", mUser.userid);
				itShop.putExtras(mBundleShop);
				startActivity(itShop);
			} 
			break;
		case R.id.yhd_act_left:
			finish();
			break;
			case R.id.mine_icon:
				// Opens the full-size viewer on the avatar URL kept by initView.
				Intent intent = new Intent(this, ShowPictureActivity.class);
				intent.putExtra("imageUrls", imageUrls);
				startActivity(intent);
				break;
		default:
			break;
		}
	}
	 
	
	                                        
	          //获取数据                                  
		private void getRequestData(){
			// A positive id is fetched asynchronously with action "all". Otherwise the cached
			// logged-in user is used, and that user may be null.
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
				// A result of 1 marks success; any other value shows the server's error text as a
				// toast.
				if (user.result == 1) {
					mUser=user.data;
					// Retrofit 1 delivers callbacks on the Android main thread, so views can be
					// updated here directly.
					initView(mUser);
				} else {
					Toast.makeText(ShopDetailsActivity.this, user.error, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(ShopDetailsActivity.this,
						getString(R.string.network_unavailable),
						Toast.LENGTH_SHORT).show();
			}
		});
			}else{
				mUser=GlobleCache.getInst().getUser();
			}
			// On the fetch path mUser is still unset at this point, so this call renders only the
			// cached case. The fetched user is rendered from success.
			initView(mUser);
	}
		
	 
}
