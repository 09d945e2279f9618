// Stand-in for Umeng social's UMSocialService (library not served): a share service (see UMServiceFactory).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public interface UMSocialService {

    void setShareContent(String content);

    void setShareImage(UMImage image);

    SocializeConfig getConfig();

    void registerListener(SocializeListeners.SnsPostListener listener);

    void openShare(Activity activity, boolean forceSso);
}
