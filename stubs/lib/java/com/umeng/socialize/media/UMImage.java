// Stand-in for Umeng social's UMImage (library not served): an image to share, given as a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
