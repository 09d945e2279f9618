/*
 * Waiting screen whose back control finishes it and whose top area, when a user is logged in, gets
 * the cached user's thumbnail as background. The image is fetched synchronously by ImageLoader
 * inside a background task and applied in onPostExecute on the UI thread.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.hx.chatui.video.AsyncTask;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.model.user.User;

public class SellerWaitActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mRlBuyerTopBack;
	private User userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_wait);
		mRlBuyerTopBack = (RelativeLayout) findViewById(R.id.rl_seller_wait_top);
		
		findViewById(R.id.ll_back).setOnClickListener(this);
		// userInfo is never assigned before this point in onCreate, so the cached user is always
		// taken here.
		if (userInfo == null) {
			userInfo = GlobleCache.getInst().getUser();
		}
		if (glApplication.isLogin()) {
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					// loadImageSync blocks, which is why it runs in doInBackground and not
					// directly in onCreate.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
							userInfo.getThumb());
					return bitmap;
				}

				@Override
				protected void onPostExecute(Object result) {
					mRlBuyerTopBack.setBackground(new BitmapDrawable(
							getResources(), (Bitmap) result));
					super.onPostExecute(result);
				}

			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}

	}

}
