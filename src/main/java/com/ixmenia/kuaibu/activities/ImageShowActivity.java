/*
 * Shows a list of image URLs in a swipeable pager and opens at a chosen index. startActivity puts
 * the URLs and the index into the intent. onCreate reads them back, binds ImageShowPagerAdapter
 * and calls initViewPager to select the starting page. Tapping the back area finishes the screen,
 * and startActivity only opens the viewer when a cached user exists.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.views.adapters.ImageShowPagerAdapter;
import com.ixmenia.kuaibu.views.widgets.HackyViewPager;

import java.util.ArrayList;

public class ImageShowActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private ViewPager picimage;
	private LinearLayout back_ll;

	private ArrayList<String> imageUrls;
	private ImageShowPagerAdapter mViewPagerAdapter;

	@Nullable
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra keys "imageUrl" and "position" must match those written in startActivity; a
		// missing position defaults to 0, the first image.
		imageUrls = getIntent().getStringArrayListExtra("imageUrl");
		int position = getIntent().getIntExtra("position", 0);

		setContentView(R.layout.activity_image_shower);
		mContext = this;
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);
		// The view is cast to HackyViewPager but held as a plain ViewPager, so only standard
		// ViewPager calls are used on it.
		picimage = (HackyViewPager) findViewById(R.id.picimage);

		mViewPagerAdapter = new ImageShowPagerAdapter(ImageShowActivity.this,
				imageUrls);
		picimage.setAdapter(mViewPagerAdapter);
		initViewPager(imageUrls, position);

	}

	/**
	 * The page is selected only after change() has given the adapter the list, so the index refers
	 * to loaded items; position 2 with three URLs shows the third image.
	 */
	public void initViewPager(ArrayList<String> mList, int position) {
		picimage.setAdapter(mViewPagerAdapter);
		mViewPagerAdapter.change(mList);
		picimage.setCurrentItem(position);
	}

	public void finish() {
		super.finish();
	}

	public static void startActivity(Context context,
			ArrayList<String> imageUrls, int position) {
		// Unlike the feedback screen, the login test here is whether GlobleCache holds a user
		// object.
		if (GlobleCache.getInst().getUser() == null) {
			Intent intent = new Intent(context, UserLoginActivity.class);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, ImageShowActivity.class);
			// The list is passed as an ArrayList extra so onCreate can read it back with
			// getStringArrayListExtra.
			intent.putStringArrayListExtra("imageUrl", imageUrls);
			intent.putExtra("position", position);
			context.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		default:
			break;
		}
	}

}
