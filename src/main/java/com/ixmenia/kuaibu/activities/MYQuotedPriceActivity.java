/*
 * Shows the user's submitted quotes under two tabs, "searching" and "found", each backed by a
 * BaoJiaFragment. FragmentTabHelper places fragments in the container, and TabSelect tracks which
 * tab TextView is selected. Tab clicks reach onClick, which recolors both tabs, swaps in a new
 * fragment and then calls showTab. The static startActivity sends users who are not logged in to
 * the login screen instead.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.BaoJiaFragment;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

public class MYQuotedPriceActivity extends BaseActivity implements View.OnClickListener {
    private TabSelect tabSelect;

    private TextView tab1,tab2;

    private FragmentTabHelper<Fragment> tabHelper;

    @Override
    @Nullable
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cai_gou);
        finish(R.id.head_title_left);
        invisible(R.id.head_title_right);

        // 创建Fragment管理器
        tabHelper = new FragmentTabHelper<Fragment>(getFragmentManager(), R.id.fragment_cai_gou_container);

        textView(R.id.main_head_title).setText("我报的价");

        invisible(R.id.head_title_right);

        // Fragments are keyed by their tab view id, so showTab can find one from the clicked
        // view's id. The 0 and 1 arguments distinguish the two lists.
        tabHelper.put(R.id.tab1_CaiGouFragment, BaoJiaFragment.getFragmentFinding(0));
        tabHelper.put(R.id.tab2_CaiGouFragment, BaoJiaFragment.getFragmentFinded(1));

        // 创建TabSelect, 管理TextView选项切换
        tabSelect = new TabSelect();
        // 设置TextView选择域
        tabSelect.add(findViewById(R.id.tab1_CaiGouFragment)); // 0
        tabSelect.add(findViewById(R.id.tab2_CaiGouFragment)); // 1

        // 选项点击交由本Activity的onClick()处理
        tabSelect.setOnClickListener(this);
        // showTab works only with ids, so it can run before the tab1 and tab2 fields below are
        // assigned.
        showTab(R.id.tab1_CaiGouFragment);

        tab1 = (TextView) findViewById(R.id.tab1_CaiGouFragment);

        tab2 = (TextView) findViewById(R.id.tab2_CaiGouFragment);

        tab1.setText("寻找中");

        tab2.setText("已找到");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The selected tab gets white text on red and the other gets red text on the normal
            // background. Each click builds a new fragment instance.
            case R.id.tab1_CaiGouFragment:
                tab1.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
                tab1.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));

                tab2.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab2.setBackground(getResources().getDrawable(R.drawable.bg_shop_tab_normal));
                tabHelper.replaceFragment(BaoJiaFragment.getFragmentFinding(0));
                break;
            case R.id.tab2_CaiGouFragment:
                tab2.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
                tab2.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));

                tab1.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab1.setBackground(getResources().getDrawable(R.drawable.bg_shop_tab_normal));

                tabHelper.replaceFragment(BaoJiaFragment.getFragmentFinded(1));
                break;
        }


        // Runs after the switch for either tab, so the helper's shown fragment and TabSelect's
        // highlight follow the clicked id.
        showTab(v.getId());
    }

    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }


    /**
     * The login check decides between this screen and UserLoginActivity.
     */
    public static void startActivity(Context context) {
        if (glApplication.isLogin()) {
            Intent intent = new Intent(context, MYQuotedPriceActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        }
    }
}
