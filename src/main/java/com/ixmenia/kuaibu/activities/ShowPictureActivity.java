/*
 * Full-screen viewer without a title bar. It loads the URL from the "imageUrls" extra into one
 * ImageView and closes on tap.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

public class ShowPictureActivity extends Activity {
	
	private ImageView imageView;	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);         //除去标题                    
		setContentView(R.layout.layout);
		
		imageView=(ImageView)findViewById(R.id.lunbo_image);
		// CENTER_CROP fills the view and trims whatever overflows its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Holds one URL, which is null when ShopDetailsActivity had no avatar to pass.
		String imageurl=this.getIntent().getStringExtra("imageUrls");
		ImageLoader.getInstance().displayImage(
				imageurl, imageView,
				ImageLoaderOptions.defaultImageOption());
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
