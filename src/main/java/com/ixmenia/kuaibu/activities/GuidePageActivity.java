/*
 * Shows a three-page ViewPager introduction. The three page views are inflated once in onCreate
 * and kept in pages, and the adapter attaches and detaches those same instances as the pager asks.
 * Only the third page has a button, which opens MainActivity on tab1 and closes this screen.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenia.kuaibu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：LoadAppActivity 在 glApplication.isFirst 时打开它。
 * 最后一页的按钮进入 MainActivity 的首页标签，与 LoadAppActivity.redirectToMain 相同。
 */
public class GuidePageActivity extends Activity {

    private ViewPager viewPager;
    private List<View> pages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, because the adapter adds each page to the pager's container
        // later.
        pages.add(inflater.inflate(R.layout.item_guide_page_one, null));
        pages.add(inflater.inflate(R.layout.item_guide_page_two, null));
        View lastPage = inflater.inflate(R.layout.item_guide_page_three, null);
        pages.add(lastPage);

        lastPage.findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToMain();
            }
        });

        viewPager.setAdapter(new GuidePagerAdapter());
    }

    private void redirectToMain() {
        MainActivity.startActivity(this, R.id.tab1);
        // Finishing here means back from the main screen does not return to the guide.
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the right
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // The same View instance is attached each time; destroyItem detaches it so it can be
            // attached again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
