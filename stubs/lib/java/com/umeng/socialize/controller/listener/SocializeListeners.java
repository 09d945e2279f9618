// Stand-in for Umeng social's SocializeListeners (library not served): holder of the share-result listener.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    private SocializeListeners() {
    }

    /** Told when a share starts and how it ended (stCode 200: shared). */
    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
