/*
 * Switches tabs of support-library fragments in one container, keyed by tab id. On its first call
 * for a tab, showFragment adds the fragment under its id as tag; later calls show it. Each call
 * also hides every other tab's tagged fragment in the same transaction. Calls for the current id
 * or an unregistered id are ignored. put creates the map, so it must come first.
 */
package com.ixmenia.kuaibu.views.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class TabHelper<T extends Fragment> {

    /**
     * Defaults to 0, so showFragment(0) is ignored until a different tab has been shown.
     */
    private int currentId;
    protected Map<Integer, T> map;
    private FragmentManager mFragmentManager;
    private int mContainerViewId;

    public TabHelper(FragmentManager fragmentManager, int containerViewId) {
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

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The back stack entry added next lets the replaced fragments come back when it is popped.
        ft.replace(mContainerViewId, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
