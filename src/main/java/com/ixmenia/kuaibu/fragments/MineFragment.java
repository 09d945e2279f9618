/*
 * Hosts the "mine" tab. A fixed layout holds a container, and on first creation the buyer page is
 * put into it through this fragment's child manager.
 */
package com.ixmenia.kuaibu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenia.kuaibu.R;

/**
 * "我的"标签页：容器 fl_mine_container 中先显示买家页 MyBuyerFragment，
 * 买家页与卖家页（MySellerFragment）在同一容器中互相替换。
 */
public class MineFragment extends BaseFragment {

    public static MineFragment getFragment() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 子页面通过 getFragmentManager() 取到的就是这里的 child manager，替换时找得到本页的容器
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the child manager restores whichever page
            // was showing, and adding again would stack a second buyer page over it.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_mine_container, MyBuyerFragment.getFragment())
                    .commit();
        }
    }
}
