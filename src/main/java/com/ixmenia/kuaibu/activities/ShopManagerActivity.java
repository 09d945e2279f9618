/*
 * Hub screen for a seller's own shop: a header whose background is the user's thumbnail, a
 * shop-info entry and a product-management entry. The "userinfo" extra supplies the user for the
 * first header load and for the product-management check. onResume reloads the header from the
 * logged-in user in GlobleCache on every resume.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.model.user.User;

public class ShopManagerActivity extends Activity {
	private LinearLayout backlayout;//返回layout
	private LinearLayout shopinfo_layout;//商铺信息layout
	private LinearLayout shopview_layout;//商品管理
	/**
	 * User passed as the Serializable "userinfo" extra. It is null when the caller omits it, and
	 * then product management goes to login.
	 */
	private User userInfo;
	private FrameLayout headerlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_shop_manager);
		this.userInfo = (User) this.getIntent()
				.getSerializableExtra("userinfo");
		this.initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so on first show the header image is requested
		// from both sources.
		if (GlobleCache.getInst().getUser() != null)
		ImageLoader.getInstance().loadImage(
				GlobleCache.getInst().getUser().getThumb(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// The loaded bitmap becomes the header background. View.setBackground
						// exists only from API 16.
						if (!TextUtils.isEmpty(imageUri)) {
							headerlayout.setBackground(new BitmapDrawable(loadedImage));

						}
					}
				});
	}

	private void initView() {
		headerlayout = (FrameLayout) this.findViewById(R.id.rl_my_buyer_header);
		backlayout = (LinearLayout) this.findViewById(R.id.ll_back);
		shopinfo_layout = (LinearLayout) this
				.findViewById(R.id.shopinfo_layout);
		shopview_layout = (LinearLayout) this
				.findViewById(R.id.shopview_layout);
		//设置背景图片
		if (userInfo != null)
		ImageLoader.getInstance().loadImage(
				userInfo.getThumb(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						if (!TextUtils.isEmpty(imageUri)) {
							headerlayout.setBackground(new BitmapDrawable(loadedImage));
						}
					}
				});

		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopManagerActivity.this.finish();
			}
		});
		shopinfo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shop info opens only for a logged-in user, judged by GlobleCache rather than by
				// userInfo.
				if (GlobleCache.getInst().getUser() == null) {
					ShopManagerActivity.this.startActivity(new Intent(
							ShopManagerActivity.this,
							UserLoginActivity.class));
				} else {
					ShopManagerActivity.this.startActivity(new Intent(
							ShopManagerActivity.this,
							SellerShopInfoActivity.class));
				}
			}
		});

		shopview_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShopManagerActivity.this.userInfo != null) {
					// Only groupid 7 opens product management; any other group gets a toast. The
					// id sent on is the cached logged-in user's id, not userInfo's.
					if (ShopManagerActivity.this.userInfo.getGroupid() == 7) {
						Intent intent = new Intent(ShopManagerActivity.this,
								YhShangChengOne.class);
						int userId = GlobleCache.getInst().getUser().userid;
						intent.putExtra("userid", userId);
						ShopManagerActivity.this.startActivity(intent);
					} else {
						Toast.makeText(ShopManagerActivity.this,
								R.string.mine_no_promise_product,
								Toast.LENGTH_LONG).show();
					}
				} else {
					ShopManagerActivity.this.startActivity(new Intent(
							ShopManagerActivity.this,
							UserLoginActivity.class));
				}
			}
		});
	}

}
