// Stand-in for Umeng social's UMSsoHandler (library not served): a share platform's handler.
package com.umeng.socialize.sso;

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
    }
}
