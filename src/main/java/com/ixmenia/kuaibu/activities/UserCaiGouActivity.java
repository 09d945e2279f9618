/*
 * Shows a user's purchase listings in two tabs, for the user id passed in the "userid" extra. When
 * the logged-in user is that same user, the tabs hold MyCaiGouUnitFragment lists and a header
 * button opens CaigouPublish; otherwise they hold HisCaiGouUnitFragment lists with isSearch set,
 * and the button is hidden. FragmentTabHelper swaps the fragment in the container and TabSelect
 * marks the chosen tab, both through showTab(). onClick also restyles the two tab labels and
 * refreshes the list being opened.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.BaseListFragment;
import com.ixmenia.kuaibu.fragments.HisCaiGouUnitFragment;
import com.ixmenia.kuaibu.fragments.MyCaiGouUnitFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.views.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelect;

/**
 * 采购界面
 * @see com.ixmenia.kuaibu.fragments.HisCaiGouUnitFragment
 * @see com.ixmenia.kuaibu.fragments.MyCaiGouUnitFragment
 */
public class UserCaiGouActivity extends BaseActivity implements View.OnClickListener {

    private TabSelect tabSelect;
    private FragmentTabHelper<Fragment> tabHelper;
    /**
     * 寻找中
     */
    private BaseListFragment tab1_scg;
    /**
     * 已找到
     */
    private BaseListFragment tab2_scg;
    private TextView tab1;
    private TextView tab2;
    @Override
    @Nullable
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cai_gou);
        // A missing extra gives 0 as the user id.
        int userId=getIntent().getIntExtra("userid",0);

        //初始化按钮
        finish(R.id.head_title_left);
        invisible(R.id.head_title_right);

        tabHelper = new FragmentTabHelper<>(getFragmentManager(),
                R.id.fragment_cai_gou_container);
        // isLogin() is tested first, so getUser() is read only when someone is logged in; the same
        // test chooses the fragment set below.
        if(glApplication.isLogin()&&GlobleCache.getInst().getUser().userid==userId) {
            textView(R.id.main_head_title).setText("我的采购");

        }else {
            textView(R.id.main_head_title).setText("他的采购");
        }
        findViewById(R.id.head_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCaiGouActivity.this, CaigouPublish.class));
            }
        });
        if(glApplication.isLogin() && GlobleCache.getInst().getUser().userid==userId) {
            textView(R.id.head_title_right).setText("添加+");
            findViewById(R.id.head_title_right).setVisibility(View.VISIBLE);
            // The first argument is 0 for the first tab and 1 for the second, and the user id is
            // passed as a string.
            tab1_scg = MyCaiGouUnitFragment.getCaiGouFragmentByUserId(0, ""+userId);
            tabHelper.put(R.id.tab1_CaiGouFragment, tab1_scg);
            tab2_scg = MyCaiGouUnitFragment.getCaiGouFragmentByUserId(1,""+userId);
            tabHelper.put(R.id.tab2_CaiGouFragment, tab2_scg);
        }
        else {
            findViewById(R.id.head_title_right).setVisibility(View.GONE);
            tab1_scg = HisCaiGouUnitFragment.getCaiGouFragmentByUserId(0,""+userId);
            ((HisCaiGouUnitFragment) tab1_scg).isSearch = true;
            tabHelper.put(R.id.tab1_CaiGouFragment, tab1_scg);
            tab2_scg = HisCaiGouUnitFragment.getCaiGouFragmentByUserId(1, ""+userId);
            ((HisCaiGouUnitFragment) tab2_scg).isSearch = true;
            tabHelper.put(R.id.tab2_CaiGouFragment, tab2_scg);
        }

        tabSelect = new TabSelect();
        // Both tab views report their clicks to this activity through TabSelect.
        tabSelect.add(findViewById(R.id.tab1_CaiGouFragment));
        tabSelect.add(findViewById(R.id.tab2_CaiGouFragment));
        tabSelect.setOnClickListener(this);
        // The first tab is shown at start; tab1 and tab2 are looked up only afterwards, which
        // works because showTab() does not use them.
        showTab(R.id.tab1_CaiGouFragment);
        tab1 = (TextView) findViewById(R.id.tab1_CaiGouFragment);
        tab2 = (TextView) findViewById(R.id.tab2_CaiGouFragment);
        tab1.setText("寻找中");
        tab2.setText("已找到");
    }


    /**
     * The clicked tab gets white text on red and the other returns to the normal background. A
     * fragment that already reports isCreated() gets resetHasMore() then requestData(), so picking
     * its tab again reloads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1_CaiGouFragment:
                tab1.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
                tab1.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab2.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab2.setBackground(getResources().getDrawable(R.drawable.bg_shop_tab_normal));
                if( tab1_scg.isCreated()) {
                    tab1_scg.resetHasMore();
                    tab1_scg.requestData();
                }
                break;
            case R.id.tab2_CaiGouFragment:
                tab2.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
                tab2.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab1.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
                tab1.setBackground(getResources().getDrawable(R.drawable.bg_shop_tab_normal));
                if(tab2_scg.isCreated()) {
                    tab2_scg.resetHasMore();
                    tab2_scg.requestData();
                }
                break;
        }
        // Runs for either tab id after the restyle, so the container and tab selection follow the
        // click.
        showTab(v.getId());
    }
    /**
     * Shows the fragment registered under the tab id and marks that tab selected; the id must be
     * one passed to tabHelper.put in onCreate.
     */
    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

}
