/*
 * Shows the buyer's waiting page, whose only click handler is the back button that closes it. For
 * a logged-in user, ImageLoader fetches the thumbnail URL in the background without a target view.
 * When the load completes, the listener wraps the bitmap in a BitmapDrawable and makes it the
 * header view's background. If the load fails, the background stays as the layout defines it.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;

/**
 * The buyer's "coming soon" page. As on the seller's page, the header background is the
 * logged-in user's thumbnail; nothing is loaded when not logged in.
 */
public class BuyerWaitActivity extends Activity implements View.OnClickListener {
	/**
	 * Header view whose background is replaced by the loaded thumbnail.
	 */
	private View mRlBuyerTopBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_buyer_wait);
		mRlBuyerTopBack = findViewById(R.id.trade_buyer_wait_top);
		findViewById(R.id.trade_buyer_wait_back).setOnClickListener(this);
		if (glApplication.isLogin()) {
			ImageLoader.getInstance().loadImage(GlobleCache.getInst().getUser().getThumb(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mRlBuyerTopBack.setBackground(new BitmapDrawable(getResources(), loadedImage));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.trade_buyer_wait_back) {
			finish();
		}
	}
}
