// Stand-in for Umeng social's UMSsoHandler (library not served): a share platform's handler; addToSocialSDK() puts its
// platform on the share board (SocializeConfig).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    protected String title;
    protected String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.addPlatform(platform());
    }

    /** The name of the handler's platform on the share board. */
    protected abstract String platform();
}
