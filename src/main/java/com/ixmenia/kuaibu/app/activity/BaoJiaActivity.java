/*
 * Shows the user's quotes screen with two tabs, one for quotes received and one for quotes the
 * user has made. onCreate registers one fragment per tab view id with the tab helper, wires both
 * tab views to this click listener and opens the first tab. showTab keeps currentTabId, the shown
 * fragment and the tab highlight in step. Clicking the second tab while it is already current
 * opens a state popup instead of switching tabs. The static launcher sends logged-out users to the
 * login screen instead.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.app.fragment.BaoJiaFragment;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.app.tab.FragmentTabHelper;
import com.ixmenia.kuaibu.app.tab.TabSelect;
import com.ixmenia.kuaibu.net.model.baojia.BaoJiaRequest;

/**
 * ✩我的报价
 */
public class BaoJiaActivity extends BaseActivity implements View.OnClickListener {

    private TabSelect tabSelect;
    private FragmentTabHelper<Fragment> tabHelper;
    private int currentTabId;
    private TextView tab1;
    private Button tab2;

    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_quoted_prices);
        textView(R.id.main_head_title).setText("我的报价");
        finish(R.id.head_title_left);
        invisible(R.id.head_title_right);

        // The tab view ids are used as keys here, and showTab later passes the same clicked view
        // id back to pick the fragment.
        tabHelper = new FragmentTabHelper<Fragment>(getFragmentManager(), R.id.fragment_container);
        tabHelper.put(R.id.tab1_text, BaoJiaFragment.getFragment4Me(true));
        // The second tab starts filtered to the STATE_FINDIND state; the popup can later swap it
        // for STATE_FINDED.
        tabHelper.put(R.id.tab2_text, BaoJiaFragment.getFragmentState(false, BaoJiaRequest.STATE_FINDIND));

        tabSelect = new TabSelect();
        tabSelect.add(findViewById(R.id.tab1_text));
        tabSelect.add(findViewById(R.id.tab2_text));
        tabSelect.setOnClickListener(this);

        currentTabId = R.id.tab1_text;
        showTab(R.id.tab1_text);
        tab1 = (TextView) findViewById(R.id.tab1_text);
        // The second tab is kept as a Button field because it anchors the popup menu in onClick.
        tab2 = (Button) findViewById(R.id.tab2_text);

        tab1.setText("给我的报价");
        tab2.setText("我报过的价");

    }

    @Override
    public void onClick(View v) {
        // The second tab has two roles: the first click selects it, and any later click while it
        // is current opens the state menu.
        if (R.id.tab2_text == v.getId()) {
            if (currentTabId != R.id.tab2_text) {
                showTab(v.getId());
            } else {
                PopupMenu popup = new PopupMenu(this, tab2);
                popup.getMenuInflater().inflate(R.menu.me_baojia_state, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.finding) {
                            // This replaces the content under the current tab rather than
                            // switching tabs, so currentTabId stays on the second tab.
                            tabHelper.replaceFragment(BaoJiaFragment.getFragmentState(false, BaoJiaRequest.STATE_FINDIND));
                        } else if (item.getItemId() == R.id.finded) {
                            tabHelper.replaceFragment(BaoJiaFragment.getFragmentState(false, BaoJiaRequest.STATE_FINDED));
                        }
                        // Returns true for every item, so an id other than the two states is
                        // consumed and does nothing.
                        return true;
                    }
                });
                popup.show();
            }
            // Returning here keeps a second-tab click from also reaching the generic showTab
            // below.
            return;
        }
        showTab(v.getId());
    }

    /**
     * currentTabId must be set here because onClick compares against it to decide between
     * switching tabs and opening the popup.
     */
    private void showTab(int id) {
        currentTabId = id;
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

    /**
     * 报价列表
     * * @param context
     */
    public static void startActivity(Context context) {
        // When not logged in, the login screen opens in place of this one.
        if(glApplication.isLogin()) {
            Intent intent = new Intent(context, BaoJiaActivity.class);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, Yhlogin.class);
            context.startActivity(intent);
        }
    }

}
