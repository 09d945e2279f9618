// Stand-in for Umeng social's SocializeConfig (library not served): a share service's settings (its SSO handler), the
// platforms the handlers' addToSocialSDK() put on the share board, and the platform picked there last.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {

    private static final Set<String> platforms = new LinkedHashSet<>();

    private UMSsoHandler ssoHandler;

    /** The platform picked last on the share board: none (null), as this device's share board offers no share app. */
    public static SHARE_MEDIA getSelectedPlatfrom() {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        this.ssoHandler = handler;
    }

    /** Puts a platform on the share board. */
    public static synchronized void addPlatform(String platform) {
        platforms.add(platform);
    }

    /** The platforms on the share board. */
    public static synchronized List<String> getPlatforms() {
        return new ArrayList<>(platforms);
    }
}
