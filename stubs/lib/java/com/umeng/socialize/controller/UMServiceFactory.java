// Stand-in for Umeng social's UMServiceFactory (library not served). Its share service stands for a device where no
// share app can be reached: openShare() shares nothing and tells each registered listener onStart() then onComplete
// with no platform and status 40000 (cancelled), never 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.LinkedHashSet;
import java.util.Set;

public class UMServiceFactory {

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new StandInSocialService();
    }

    private static class StandInSocialService implements UMSocialService {
        /** Umeng's status code of a share the user cancelled. */
        private static final int ST_CODE_CANCELLED = 40000;

        private final SocializeEntity entity = new SocializeEntity();
        private final SocializeConfig config = new SocializeConfig();
        private final Set<SocializeListeners.SnsPostListener> listeners = new LinkedHashSet<>();
        private String shareContent;
        private UMImage shareImage;

        @Override
        public void setShareContent(String content) {
            this.shareContent = content;
        }

        @Override
        public void setShareImage(UMImage image) {
            this.shareImage = image;
        }

        @Override
        public SocializeConfig getConfig() {
            return config;
        }

        @Override
        public void registerListener(SocializeListeners.SnsPostListener listener) {
            listeners.add(listener);
        }

        @Override
        public void openShare(Activity activity, boolean forceSso) {
            Log.i("UMSocialService", "share \"" + shareContent + "\"" + (shareImage != null ? " with image" : "")
                    + "; no share app on this device, nothing shared");
            for (SocializeListeners.SnsPostListener listener : listeners.toArray(new SocializeListeners.SnsPostListener[0])) {
                listener.onStart();
                listener.onComplete(SocializeConfig.getSelectedPlatfrom(), ST_CODE_CANCELLED, entity);
            }
        }
    }
}
