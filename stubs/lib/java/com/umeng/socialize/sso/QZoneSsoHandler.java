// Stand-in for Umeng social's QZoneSsoHandler (library not served): the QZone share handler, for an app id and key.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
