/*
 * Callback that hands back an ImageView with its loaded Bitmap.
 */
package com.ixmenia.kuaibu.ui.photoalbum;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall(ImageView image, Bitmap bitmap);
}
