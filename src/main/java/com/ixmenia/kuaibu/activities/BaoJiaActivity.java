/*
 * Shows the "quotes for me" screen by placing BaoJiaFragment, built by getFragment4Me(true), into
 * fragment_container under a header with a back button and a hidden right item. The static
 * startActivity sends logged-out users to the login screen instead.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.BaoJiaFragment;

public class BaoJiaActivity extends BaseActivity {

    @Nullable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_get_mine_quoted_prices);
        textView(R.id.main_head_title).setText("给我的报价");
        finish(R.id.head_title_left);
        invisible(R.id.head_title_right);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one already added, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, BaoJiaFragment.getFragment4Me(true))
                    .commit();
        }
    }

    /**
     * Checks login first: logged-in users reach this screen, and everyone else is sent to
     * UserLoginActivity.
     */
    public static void startActivity(Context context) {
        if (glApplication.isLogin()) {
            Intent intent = new Intent(context, BaoJiaActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        }
    }

}
