/*
 * Hub page for a seller's goods, samples and supply listings, driven by the User passed in the
 * "userinfo" extra. The user's thumb image is loaded and, once ready, painted as the header
 * background. Goods and sample management open only for users whose group id is 7 or more and pass
 * the user id on; other users get a VIP prompt. Supply management opens without that check.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.supply.SupplyManagerActivity;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.utils.UIHelper;

public class ProductManagerActivity extends Activity {

	private LinearLayout backlayout;
	private LinearLayout product_managerlayout;
	private LinearLayout sample_mangerlayout;
	private LinearLayout supply_mangerlayout;
	private FrameLayout headerlayout;
	
	private User userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manager);
		// userInfo is read once here and then used by initView and by every click handler, so the
		// extra has to be present before initView runs.
		userInfo = (User)getIntent().getSerializableExtra("userinfo");
		initView();
	}

	private void initView(){
		headerlayout = (FrameLayout) findViewById(R.id.rl_my_buyer_header);
		backlayout = (LinearLayout) findViewById(R.id.ll_back);
		product_managerlayout = (LinearLayout) findViewById(R.id.ll_product_manger);
		sample_mangerlayout = (LinearLayout) findViewById(R.id.ll_sample_manger);
		supply_mangerlayout = (LinearLayout) findViewById(R.id.ll_supply_manager);

		// Loading is asynchronous, so the header keeps its layout background until
		// onLoadingComplete fires.
		ImageLoader.getInstance().loadImage(userInfo.getThumb(),new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
				if (!TextUtils.isEmpty(imageUri)) {
					headerlayout.setBackground(new BitmapDrawable(loadedImage));
				}
			}
		});
		
		
		// 返回
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 商品管理
		product_managerlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userInfo.getGroupid() >= 7) {
					// The user id is turned into a String by concatenating it with "", because the
					// launcher takes a String.
					ProductSellerManagerActivity.startActivity(ProductManagerActivity.this, userInfo.userid + "");
				} else {
					UIHelper.ToastMessage(ProductManagerActivity.this, "请加入VIP开通商城");
				}
			}
		});

		// 样品管理
		sample_mangerlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userInfo.getGroupid() >= 7) {
					// Same group-id gate as goods management, but this entry opens
					// SupplyManagerActivity.
					SupplyManagerActivity.startActivity(ProductManagerActivity.this, userInfo.userid + "");
				} else {
					UIHelper.ToastMessage(ProductManagerActivity.this, "请加入VIP开通商城");
				}
			}
		});

		// 供应管理
		supply_mangerlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no group check here, and MyGongYingActivity.startActivity receives only
				// the context.
				MyGongYingActivity.startActivity(ProductManagerActivity.this);
			}
		});
	}

}
