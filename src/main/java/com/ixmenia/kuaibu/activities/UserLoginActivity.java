/*
 * Hosts a two-tab screen that switches between a login fragment and a registration fragment inside
 * the container view, with the header title following the chosen tab. The intent extra picks the
 * first tab: 1 or a missing extra opens login, and any other value opens registration. Both tab
 * views are registered with TabSelector, and each view id is paired with its fragment in
 * TabHelper. showTab then switches the fragment and the tab highlight together by that same id.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.LoginFragment;
import com.ixmenia.kuaibu.fragments.RegisterFragment;
import com.ixmenia.kuaibu.views.tab.TabHelper;
import com.ixmenia.kuaibu.views.tab.TabSelector;

public class UserLoginActivity extends FragmentActivity implements View.OnClickListener {

    private int currentTab;
    TextView headerTitle;

    private TabSelector tabSelect;
    private TabHelper<Fragment> tabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Defaults to 1, so an intent without this extra lands on the login tab; currentTab uses 1
        // for login and 2 for register.
        currentTab = getIntent().getIntExtra("my_login_pass_key", 1);
        initHeader();
        initView();

    }

    private void initHeader() {
        headerTitle = (TextView) findViewById(R.id.main_head_title);
        headerTitle.setText(getResources().getString(R.string.login));

        ImageView left = (ImageView) findViewById(R.id.head_title_left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tabSelect = new TabSelector();
        // Fragments are placed into R.id.container through the support fragment manager.
        tabHelper = new TabHelper<>(getSupportFragmentManager(), R.id.container);

        tabSelect.add(findViewById(R.id.login));
        tabSelect.add(findViewById(R.id.register));
        tabSelect.setOnClickListener(this);
        // Keys are the tab views' own ids, so the id later passed to showTab selects both the
        // fragment and the highlighted tab.
        tabHelper.put(R.id.login, LoginFragment.getFragment());
        tabHelper.put(R.id.register, RegisterFragment.getFragment());
        tabSelect.setFragmentTabHelper(tabHelper);

        // initHeader already set the login title, so only the register branch needs to change it.
        if (currentTab == 1) {
            showTab(R.id.login);
        } else {
            headerTitle.setText(getResources().getString(R.string.register));
            showTab(R.id.register);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        /**
         * title 放在这里变化
         */
        switch (viewId) {
            // Clicks from views other than these two tabs match no case and do nothing.
            case R.id.login:
                headerTitle.setText(getResources().getString(R.string.login));
                currentTab = 1;
                showTab(viewId);
                break;
            case R.id.register:
                headerTitle.setText(getResources().getString(R.string.register));
                currentTab = 2;
                showTab(viewId);
                break;
        }

    }

    private void showTab(int id) {
        tabHelper.showFragment(id);
        tabSelect.selectTab(id);
    }

}
