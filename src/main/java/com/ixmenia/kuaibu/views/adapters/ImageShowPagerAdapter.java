package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.ArrayList;

/**
 * Pages of the full-screen image viewer: one image per URL, fitted to the screen.
 */
public class ImageShowPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> imageUrls = new ArrayList<String>();

	public ImageShowPagerAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		if (imageUrls != null) {
			this.imageUrls = imageUrls;
		}
	}

	/**
	 * Replaces the URLs and redraws the pages. A null list shows no pages.
	 */
	public void change(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page counts as changed, so notifyDataSetChanged after change() rebuilds the pages that
	 * are already shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView,
				ImageLoaderOptions.defaultImageOption());
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
