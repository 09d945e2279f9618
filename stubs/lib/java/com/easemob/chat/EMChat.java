// Stand-in for EaseMob's EMChat (library not served): the chat service's start-up: init(context), debug logging, and
// setAppInited(), from which on new-message broadcasts are sent (those held back until then go out at once). The chat
// state lives in the app's memory, so init from another Application (a new app process) starts it empty.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context appContext;
    private boolean debugMode;
    private boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        Context application = context.getApplicationContext();
        synchronized (this) {
            if (application == appContext) {
                return;
            }
            appContext = application;
            appInited = false;
        }
        EMChatManager.getInstance().clear();
        EMContactManager.getInstance().clear();
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppInited() {
        synchronized (this) {
            appInited = true;
        }
        EMChatManager.getInstance().sendHeldBroadcasts();
    }

    synchronized Context getAppContext() {
        return appContext;
    }

    synchronized boolean isDebugMode() {
        return debugMode;
    }

    synchronized boolean isAppInited() {
        return appInited;
    }
}
