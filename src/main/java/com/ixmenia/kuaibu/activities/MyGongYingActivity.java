/*
 * Lists the user's own supply entries in a hosted MyGongYingFragment. A header "add" button opens
 * the supply publishing screen, or the login screen when no user is cached.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.supply.SupplyPublish;
import com.ixmenia.kuaibu.fragments.MyGongYingFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;

public class MyGongYingActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_gong_ying);
    textView(R.id.main_head_title).setText("我的供应");
    finish(R.id.head_title_left);
    textView(R.id.head_title_right).setText("添加+");
    findViewById(R.id.head_title_right).setVisibility(View.VISIBLE);
    findViewById(R.id.head_title_right).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The login state is checked on each tap, so logging out while this screen is open routes
        // the tap to login.
        if (GlobleCache.getInst().getUser() != null) {
          startActivity(new Intent(MyGongYingActivity.this, SupplyPublish.class));
        } else {
          startActivity(new Intent(MyGongYingActivity.this, UserLoginActivity.class));
        }
      }
    });
    MyGongYingFragment gongYingFragment = MyGongYingFragment.getMyGongYingFragment();
    // The flag is set before the fragment is added, so it is already in place when the fragment's
    // lifecycle begins.
    gongYingFragment.isSearch = true;
    getFragmentManager().beginTransaction().add(R.id.container, gongYingFragment).commit();
  }

  /**
   * Callers should enter through here so that users without a cached profile land on the login
   * screen.
   */
  public static void startActivity(Context context) {
    if (GlobleCache.getInst().getUser() == null) {
      Intent intent = new Intent(context, UserLoginActivity.class);
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, MyGongYingActivity.class);
      context.startActivity(intent);
    }
  }
}
