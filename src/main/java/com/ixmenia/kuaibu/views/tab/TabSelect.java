package com.ixmenia.kuaibu.views.tab;

import android.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups tab views and marks the selected one (setSelected). With a FragmentTabHelper set,
 * selecting a tab also shows the fragment put under that tab's view id.
 */
public class TabSelect {
    private final List<View> tabs = new ArrayList<View>();
    private View.OnClickListener onClickListener;
    private FragmentTabHelper<? extends Fragment> fragmentTabHelper;
    private int tabId;

    public TabSelect add(View tab) {
        tabs.add(tab);
        if (onClickListener != null) {
            tab.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Sets the click listener of every tab, also of tabs added later.
     */
    public void setOnClickListener(View.OnClickListener l) {
        onClickListener = l;
        for (View tab : tabs) {
            tab.setOnClickListener(l);
        }
    }

    public void setFragmentTabHelper(FragmentTabHelper<? extends Fragment> helper) {
        fragmentTabHelper = helper;
    }

    public void selectTab(int tabViewId) {
        tabId = tabViewId;
        for (View tab : tabs) {
            tab.setSelected(tab.getId() == tabViewId);
        }
        if (fragmentTabHelper != null) {
            fragmentTabHelper.showFragment(tabViewId);
        }
    }

    /**
     * The view id of the last selected tab.
     */
    public int getTabId() {
        return tabId;
    }
}
