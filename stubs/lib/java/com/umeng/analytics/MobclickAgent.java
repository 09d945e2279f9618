// Stand-in for Umeng analytics' MobclickAgent (library not served): page sessions are only logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "session resumed: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session paused: " + context.getClass().getName());
    }
}
