/*
 * Supplies one page per slide for the home banner pager. Each page is inflated from the banner
 * layout and loaded with that slide's thumb image. instantiateItem adds the page to the container
 * and destroyItem removes it, and the page view itself is the key object the pager tracks.
 */
package com.ixmenia.kuaibu.views.adapters.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.index.SlideList;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.List;

/**
 * 首页轮播图适配器，点击由 CustomViewPager 的 SingleTapUpListener 处理
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Kept by reference as passed in; getCount calls size on it, so it must be non-null.
     */
    private List<SlideList> slides;

    public BannerAdapter(Context context, List<SlideList> slides) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the same view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, container, false);
        ImageView iv_banner = (ImageView) view.findViewById(R.id.iv_home_banner);
        // 加载图片
        ImageLoader.getInstance().displayImage(slides.get(position).thumb, iv_banner,
                ImageLoaderOptions.defaultImageOption());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
