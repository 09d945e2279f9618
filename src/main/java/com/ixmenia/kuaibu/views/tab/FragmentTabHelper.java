/*
 * Shows one tab's fragment at a time in a single container. The first showFragment call for a
 * fragment registered with put adds it, tagged with its tab id; after that it is only shown or
 * hidden. replaceFragment bypasses the tabs and swaps the container's content onto the back stack.
 * The map exists only after the first put.
 */
package com.ixmenia.kuaibu.views.tab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.ixmenia.kuaibu.fragments.BaoJiaFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentTabHelper<T extends Fragment> {

    /**
     * Starts at 0, so a tab id of 0 cannot be shown until another tab has been shown.
     */
    private int currentId;
    protected Map<Integer, T> map;
    private FragmentManager mFragmentManager;
    private int mContainerViewId;

    public FragmentTabHelper(FragmentManager fragmentManager, int containerViewId) {
        this.mFragmentManager = fragmentManager;
        this.mContainerViewId = containerViewId;
    }

    public void put(int tabViewId, T fragment) {
        if(map == null) {
            map = new HashMap<Integer, T>();
        }

        map.put(tabViewId, fragment);
    }

    public T get(int tabViewId) {
        return map.get(tabViewId);
    }

    public void showFragment(int id) {
        if(id != currentId && map.get(id) != null ) {

            // Tags are the id as text, so tab 7 gets "7", which matches the tag given to add.
            Fragment fragment = mFragmentManager.findFragmentByTag(id + "");
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            if (fragment == null) {
                ft.add(mContainerViewId, map.get(id), id + "");
            } else {
                ft.show(fragment);
            }

            for (Integer mId : map.keySet()) {
                if (mId != id) {
                    fragment = mFragmentManager.findFragmentByTag(mId + "");
                    if (fragment!=null) {
                        ft.hide(fragment);
                    }
                }
            }

            ft.commitAllowingStateLoss();

            currentId = id;
        }

    }

    public void replaceFragment(BaoJiaFragment baoJiaFragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(mContainerViewId, baoJiaFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
