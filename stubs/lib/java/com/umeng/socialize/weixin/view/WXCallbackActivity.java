// Stand-in for Umeng social's WXCallbackActivity (library not served): the screen WeChat opens after a share or login;
// as nothing is ever shared through WeChat on this device, it has no result to pass on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
