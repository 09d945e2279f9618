// Stand-in for EaseMob's EMChatOptions (library not served): chat settings; only the roster switch is used.
package com.easemob.chat;

public class EMChatOptions {

    private boolean useRoster;

    /** Whether contacts come from the server's roster. */
    public void setUseRoster(boolean useRoster) {
        this.useRoster = useRoster;
    }
}
