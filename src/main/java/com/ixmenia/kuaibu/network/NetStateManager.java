/*
 * The constructor registers a receiver for connectivity changes on the application context. Each
 * broadcast re-checks NetWorkUtil.isNetWork and shows a toast when it reports no network. The
 * receiver stays registered for as long as that context lives.
 */
package com.ixmenia.kuaibu.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.ixmenia.kuaibu.utils.NetWorkUtil;

/**
 * Watches the connection from creation on and tells the user with a toast whenever no network is
 * available.
 */
public class NetStateManager {

    private final Context context;

    public NetStateManager(Context context) {
        // The application context keeps the receiver and toasts from holding an Activity. Because
        // CONNECTIVITY_ACTION is sticky, onReceive can run right after registration.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The intent's extras are ignored, and the state is read afresh.
                if (!NetWorkUtil.isNetWork(NetStateManager.this.context)) {
                    Toast.makeText(NetStateManager.this.context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
