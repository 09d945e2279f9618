// Stand-in for Umeng social's SocializeConfig (library not served): a share service's settings and the platform picked
// last on the share board.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** The platform picked last on the share board: none (null), as this device's share board offers no share app. */
    public static SHARE_MEDIA getSelectedPlatfrom() {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }
}
