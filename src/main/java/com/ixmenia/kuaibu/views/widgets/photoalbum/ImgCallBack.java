/*
 * Callback that hands back a loaded bitmap together with the ImageView it is meant for.
 */
package com.ixmenia.kuaibu.views.widgets.photoalbum;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack
{
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
