/*
 * Hosts the promoted-product list fragment behind a header with back and filter buttons. onCreate
 * adds a TuanGouFragment built for typeid, which stays -1 in this class. The filter button starts
 * LeiMuActivity for a result. A result that matches the code rebuilds the fragment with the chosen
 * category ids joined by commas and swaps it into the container.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.fragment.TuanGouFragment;
import com.ixmenia.kuaibu.net.model.leimu.SubcateDo;

import java.util.ArrayList;

/**
 * 	团购页：activity+fragment
 */

public class TuanGouActivity extends Activity implements View.OnClickListener {
    private int typeid = -1;
    /**
     * Serves as both the request code sent and the result code expected back; 0x64 is 100.
     */
    private static final int filtrate_requestCode = 0x64;
    private Fragment newFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangou);
        ((TextView) findViewById(R.id.main_head_title)).setText("促销商品");
        final TextView filtrate = (TextView) findViewById(R.id.head_title_right);
        filtrate.setText("筛选");
        filtrate.setOnClickListener(this);
        filtrate.setVisibility(View.VISIBLE);
        findViewById(R.id.head_title_left).setOnClickListener(this);
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        newFragment = TuanGouFragment.getFragment(typeid);
        ft.add(R.id.container, newFragment).commitAllowingStateLoss();
    }

    /**
     * Static launcher, so callers need only a Context to open this screen.
     */
    public static void startActivity(final Context context) {
        final Intent mIntent = new Intent(context, TuanGouActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.head_title_left) {
            finish();
        } else if (v.getId() == R.id.head_title_right) {
            final Intent intent = new Intent(TuanGouActivity.this, LeiMuActivity.class);
            intent.putExtra("job", 1048577);
            intent.putExtra("typeid", typeid);
            // The current typeid goes along with the filter request, and the reply arrives in
            // onActivityResult.
            startActivityForResult(intent, filtrate_requestCode);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 当前只需要返回id，多id用“，”号隔开
        if (requestCode == filtrate_requestCode && resultCode == filtrate_requestCode) {
            // Any other request or result code is ignored. Example: picks with catid 3 and 8 build
            // "3,8," and the trim leaves "3,8"; an empty list leaves an empty string.
            final ArrayList<SubcateDo> items = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
            String catId = "";
            for (int i = 0; i < items.size(); i++) {
                catId += items.get(i).catid + ",";
            }
            if (catId.length() > 0) {
                catId = catId.substring(0, catId.length() - 1);// 减去最后一个逗号
            }
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            newFragment = TuanGouFragment.getFragment(typeid, catId);
            // The new fragment replaces whatever fragments are currently in the container.
            ft.replace(R.id.container, newFragment).commitAllowingStateLoss();
        }
    }

}
