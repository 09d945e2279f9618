/*
 * Lists the user's orders in two tabs, unfinished and finished. Each tab is an OrderFragment added
 * under its tag, with list type 1 or 2 and the userType extra. onCreate resets the cached buyer or
 * seller order count to 0. It then adds the unfinished fragment on a fresh start or, after
 * recreation, restores the finished tab if that fragment is visible. Tab taps call refreshTab for
 * colors and showOrderList, which hides the fragment tagged currentTab and shows or adds the other
 * one.
 */
package com.ixmenia.kuaibu.activities.order;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.fragments.order.OrderFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;

public class OrderManger extends Activity implements View.OnClickListener {

    private TextView unFinishTv;
    private TextView finishTv;
    private final String UNFINISH = "unfinish";
    private final String FINISH = "finish";
    /**
     * Holds the tag of the visible fragment; it starts as UNFINISH to match the fragment onCreate
     * adds first.
     */
    private String currentTab = UNFINISH;
    private ImageView mTitleBack;
    private TextView mtitletxt;
    private String userType = "buyer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);

        mTitleBack = (ImageView) findViewById(R.id.head_title_left);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtitletxt = (TextView) findViewById(R.id.main_head_title);
        mtitletxt.setText("我的订单");

        unFinishTv = (TextView) findViewById(R.id.buyer_order_unfinish);
        unFinishTv.setOnClickListener(this);
        finishTv = (TextView) findViewById(R.id.buyer_order_finish);
        finishTv.setOnClickListener(this);
        // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty then falls
        // back to "buyer", so userType is never null below.
        userType = getIntent().getStringExtra("userType");
        if (TextUtils.isEmpty(userType))
            userType = "buyer";

        // Any value other than "buyer" or "seller" resets neither counter but is still passed to
        // the fragments.
        if (userType.equals("buyer")) {
            GlobleCache.getInst().setBuyerOrder(0);
        } else if (userType.equals("seller")) {
            GlobleCache.getInst().setSellerOrder(0);
        }
        // Fragments are added only on first creation, because after recreation the FragmentManager
        // restores the existing ones and adding again would stack a duplicate. currentTab starts
        // as UNFINISH again, so the finished fragment's visibility is used to restore it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.order_lay, OrderFragment.newInstance(1, userType), UNFINISH).commit();
        } else {
            OrderFragment finishFrag = (OrderFragment) getFragmentManager().findFragmentByTag(FINISH);
            if (finishFrag != null && !finishFrag.isHidden()) {
                currentTab = FINISH;
                refreshTab(true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyer_order_unfinish:
                // Tapping the tab already shown does nothing, so that tab is not reloaded.
                if (!currentTab.equals(UNFINISH)) {
                    refreshTab(false);
                    showOrderList(false);
                }

                break;
            case R.id.buyer_order_finish:
                if (!currentTab.equals(FINISH)) {
                    refreshTab(true);
                    showOrderList(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 刷新标签颜色
     *
     * @param isFinish
     */
    private void refreshTab(boolean isFinish) {
        // The selected tab gets a red background with white text, and the other tab the reverse.
        if (isFinish) {
            unFinishTv.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
            unFinishTv.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_white));
            finishTv.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
            finishTv.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));
        } else {
            unFinishTv.setTextColor(getResources().getColor(R.color.shop_tab_textColor_white));
            unFinishTv.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_red));
            finishTv.setTextColor(getResources().getColor(R.color.shop_tab_textColor_red));
            finishTv.setBackgroundColor(getResources().getColor(R.color.shop_tab_textColor_white));
        }
    }



    /**
     * 切换显示订单列表的fragment
     *
     * @param isFinish
     */
    private void showOrderList(boolean isFinish) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction taTransaction = manager.beginTransaction();
        // currentTab still names the outgoing tab at this point, which is why it is updated only
        // after this lookup.
        OrderFragment current = (OrderFragment) manager.findFragmentByTag(currentTab);
        if (current != null) {
            taTransaction.hide(current);
        }

        if (isFinish) {
            OrderFragment frag = (OrderFragment) manager.findFragmentByTag(FINISH);
            if (frag == null) {
                frag = OrderFragment.newInstance(2, userType);
                taTransaction.add(R.id.order_lay, frag, FINISH);
            } else {
                taTransaction.show(frag);
                // A fragment shown again reloads its data on every switch; a newly added one does
                // not get initData here.
                frag.initData();
            }
        } else {
            OrderFragment frag = (OrderFragment) manager.findFragmentByTag(UNFINISH);
            if (frag == null) {
                frag = OrderFragment.newInstance(1, userType);
                taTransaction.add(R.id.order_lay, frag, UNFINISH);
            } else {
                taTransaction.show(frag);
                frag.initData();
            }
        }
        currentTab = isFinish ? FINISH : UNFINISH;
        // commitAllowingStateLoss lets the switch commit even after state was saved, but the
        // change may then be lost on restore.
        taTransaction.commitAllowingStateLoss();

    }

    /**
     * Launches this screen; userType chooses buyer or seller lists, and null or empty is treated
     * as "buyer".
     */
    public static void start(Context context, String userType) {
        Intent starter = new Intent(context, OrderManger.class);
        starter.putExtra("userType", userType);
        context.startActivity(starter);
    }


    public interface RefreshListener {
        void refreshData();
    }

}
