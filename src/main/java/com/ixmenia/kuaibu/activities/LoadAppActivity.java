/*
 * Runs the splash screen. A two-second fade-in leads either to the guide pages on first launch or
 * to the main screen, and both paths finish this activity. Separately, a delayed task calls
 * loadInfo after the same two seconds. When a token is cached, loadInfo fetches the user profile
 * and the friend list through Retrofit. A successful profile fetch stores the user in GlobleCache
 * and then starts the chat login, which reports back through HxHandler.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.FriendDo;
import com.ixmenia.kuaibu.models.FriendItem;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.network.NetStateManager;
import com.ixmenia.kuaibu.network.service.GetFriendService;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.Mdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoadAppActivity extends Activity {

  private View loadView;
  /**
   * Message code given to the chat login together with HxHandler.
   */
  private static final int LOGOINBACK = 0;

  private static final int LOAD_WAIT = 1;

  private static final int LOGINSUCCESS = 2;

  private static final int LOGINFAILED = 1;

  private static final int UPDATAVIEW = 3;

  private MyHandle myHandle;

  private Mdialog lodingDialog;

  /****************************
   * 环信
   *****************************/
  private Handler HxHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Both handled codes take no action, so chat login results are received but ignored here.
      switch (msg.what) {
        case LOGOINBACK:
          break;
        case UPDATAVIEW:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadView = getLayoutInflater().inflate(R.layout.activity_load_app, null);
    setContentView(loadView);
    NetStateManager netStateManager = new NetStateManager(getApplicationContext());
    // Fades from 30% to full opacity over 2000 ms. The listener below is attached before the
    // animation ends, so onAnimationEnd still fires.
    AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
    aa.setDuration(2000);
    loadView.startAnimation(aa);
    aa.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationEnd(Animation arg0) {
        // Both branches call finish(), so pressing back from the next screen does not return to
        // the splash.
        if (glApplication.isFirst(LoadAppActivity.this)) {
          Intent intent = new Intent(LoadAppActivity.this, GuidePageActivity.class);
          startActivity(intent);
          finish();
        } else {
          redirectToMain();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {

      }
    });
    myHandle = new MyHandle();
    // The delay matches the fade length, so loading starts at about the same time as navigation.
    // The runnable runs on the main looper and invokes handleMessage itself, without queuing the
    // message.
    myHandle.postDelayed(new Runnable() {

      @Override
      public void run() {
        Message message = new Message();
        message.what = LOAD_WAIT;
        myHandle.handleMessage(message);

      }
    }, 2000);


  }

  private class MyHandle extends Handler {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case LOAD_WAIT:
          loadInfo();
          break;
      }
    }
  }


  private void loadInfo() {
    // Without a cached token neither request is made.
    if (GlobleCache.getInst().getToken() != null) {
      getUserData(GlobleCache.getInst().getToken(), "all");
      getFirend();
    }
  }


  /**
   * 获取用户信息
   */
  private void getUserData(String token, String action) {
    lodingDialog = new Mdialog(this, R.style.mFullHeightDialog);
    lodingDialog.getMtv().setText("正在读取用户信息，请稍候...");
    Map<String, String> data = new HashMap<>();
    data.put("token", token);
    data.put("action", action);

    // Each request builds its own adapter on the same endpoint with the Gson converter. Retrofit 1
    // delivers these callbacks on the main thread, so Toasts and dialogs can be touched there.
    RestAdapter restAdapter =
        new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();
    UserService service = restAdapter.create(UserService.class);
    service.getUser(data, new Callback<UserDo>() {
      @Override
      public void success(UserDo userDo, Response response) {
        // The profile is cached before the chat login starts, and the dialog is dismissed on both
        // success and failure.
        GlobleCache.getInst().login(userDo.data);
        toHxLogin();
        lodingDialog.dismiss();
      }

      @Override
      public void failure(RetrofitError error) {
        lodingDialog.dismiss();
        Toast.makeText(LoadAppActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void getFirend() {
    Map<String, String> data = new HashMap<>();
    data.put("token", GlobleCache.getInst().getToken());
    RestAdapter restAdapter =
        new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();
    GetFriendService service = restAdapter.create(GetFriendService.class);
    service.getFriend(data, new Callback<FriendDo>() {
      @Override
      public void success(FriendDo friendDo, Response response) {
        // Only result 1 rebuilds the list. Any other result shows the server error and leaves the
        // previous friendItems untouched.
        if (friendDo.result == 1) {
          // A fresh list replaces the old one and receives only user ids. A null rslist leaves it
          // empty rather than null.
          glApplication.getInstance().friendItems = new ArrayList<>();
          if (friendDo.data.rslist != null) {
            for (FriendItem item : friendDo.data.rslist) {
              glApplication.getInstance().friendItems.add(item.getUserid());
            }
          }
        } else {
          Toast.makeText(LoadAppActivity.this, friendDo.error, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void failure(RetrofitError error) {
        Toast.makeText(LoadAppActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
      }
    });
  }


  /**
   * 环信登陆
   */
  public void toHxLogin() {
    // Hands HxHandler and the LOGOINBACK code to the application's chat login.
    glApplication.getInstance().loginHxChat(HxHandler, LOGOINBACK);
  }

  private void redirectToMain() {
    // Opens MainActivity on the tab1 id, then closes the splash.
    MainActivity.startActivity(this, R.id.tab1);
    finish();
  }
}
