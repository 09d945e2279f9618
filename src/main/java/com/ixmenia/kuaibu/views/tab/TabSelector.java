package com.ixmenia.kuaibu.views.tab;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TabSelect for support-library fragments: groups tab views, marks the selected one and, with a
 * TabHelper set, shows the fragment put under that tab's view id.
 */
public class TabSelector {
    private final List<View> tabs = new ArrayList<View>();
    private View.OnClickListener onClickListener;
    private TabHelper<? extends Fragment> fragmentTabHelper;

    public void add(View tab) {
        tabs.add(tab);
        if (onClickListener != null) {
            tab.setOnClickListener(onClickListener);
        }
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

    public void setFragmentTabHelper(TabHelper<? extends Fragment> helper) {
        fragmentTabHelper = helper;
    }

    public void selectTab(int tabViewId) {
        for (View tab : tabs) {
            tab.setSelected(tab.getId() == tabViewId);
        }
        if (fragmentTabHelper != null) {
            fragmentTabHelper.showFragment(tabViewId);
        }
    }
}
