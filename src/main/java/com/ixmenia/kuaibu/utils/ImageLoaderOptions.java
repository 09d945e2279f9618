/*
 * Builds Universal Image Loader display options. Every public method starts from the same builder
 * settings: cache in memory and on disk, follow EXIF orientation, and decode to RGB_565. They
 * differ only in the displayer that draws the bitmap.
 */
package com.ixmenia.kuaibu.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for ImageLoader.displayImage. All cache in memory and on disk.
 */
public class ImageLoaderOptions {

    /**
     * Corner radius in pixels of roundImageOption.
     */
    private static final int CORNER_RADIUS = 10;

    public static DisplayImageOptions defaultImageOption() {
        return builder().build();
    }

    public static DisplayImageOptions roundImageOption() {
        return builder().displayer(new RoundedBitmapDisplayer(CORNER_RADIUS)).build();
    }

    /**
     * Rounded displayer with a zero radius: square corners.
     */
    public static DisplayImageOptions roundImageOption0() {
        return builder().displayer(new RoundedBitmapDisplayer(0)).build();
    }

    public static DisplayImageOptions circleAvatarImageOption() {
        // Crops the picture to a circle, for avatars.
        return builder().displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * A new builder on each call, so a displayer set for one option never carries into another.
     * RGB_565 uses two bytes per pixel and has no alpha.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
