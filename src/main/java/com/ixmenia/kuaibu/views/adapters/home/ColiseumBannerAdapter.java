/*
 * Supplies the pages of a ViewPager banner, one per Coliseum entry, each showing that entry's
 * thumb image through ImageLoader. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. destroyItem later removes that same view. Tapping the
 * first page opens BoutiqueActivity and the second opens InternationalActivity, each only when the
 * entry's is_show equals "1"; other pages do nothing when tapped.
 */
package com.ixmenia.kuaibu.views.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BoutiqueActivity;
import com.ixmenia.kuaibu.activities.InternationalActivity;
import com.ixmenia.kuaibu.models.index.Coliseum;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.List;

/**
 * 竞技场轮播视图适配器
 */
public class ColiseumBannerAdapter extends PagerAdapter {

    private Context context;

    private List<Coliseum> coliseums;

    public ColiseumBannerAdapter(Context context, List<Coliseum> coliseums) {
        this.context = context;
        this.coliseums = coliseums;
    }

    @Override
    public int getCount() {
        return coliseums.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view, so an identity check is enough; the cast needs the
        // item_index_coliseum root to be a LinearLayout.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_index_coliseum, container,
                false);
        ImageView iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up at tap time, so changes to the list after inflation
                // affect the outcome; a null is_show would throw here.
                if (position == 0 && coliseums.get(position).is_show.equals("1")) {
                    Intent intent = new Intent(context, BoutiqueActivity.class);
                    context.startActivity(intent);
                } else if (position == 1 && coliseums.get(position).is_show.equals("1")) {
                    Intent intent = new Intent(context, InternationalActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        // 加载图片
        ImageLoader.getInstance().displayImage(coliseums.get(position).thumb, iv_banner,
                ImageLoaderOptions.defaultImageOption());
        // Attached before returning because the pager matches the view back by identity in
        // isViewFromObject and destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
