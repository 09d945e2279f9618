// Stand-in for EaseMob's EMGroupManager (library not served): group chats; this device's chat stand-in has none to load.
package com.easemob.chat;

import android.util.Log;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
        Log.i("EMGroupManager", "loadAllGroups: " + EMChatManager.getInstance().getCurrentUser() + " is in no group");
    }
}
