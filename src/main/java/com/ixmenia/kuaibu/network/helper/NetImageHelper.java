/*
 * setImageUrl sets the placeholder and error images, then hands the URL to a shared ImageLoader.
 * That loader is created on first use with its own Volley request queue and a BitmapCache. It
 * lives in a static field, so every view shares one queue and one memory cache for the life of the
 * process.
 */
package com.ixmenia.kuaibu.network.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ixmenia.kuaibu.app.glApplication;

/**
 * Loads images into NetworkImageViews through one Volley queue, with decoded bitmaps kept in a
 * memory cache of an eighth of the heap.
 */
public class NetImageHelper {

    private static ImageLoader imageLoader;

    public static void setImageUrl(NetworkImageView view, String url, int defaultImageResId, int errorImageResId) {
        view.setDefaultImageResId(defaultImageResId);
        view.setErrorImageResId(errorImageResId);
        view.setImageUrl(url, getImageLoader());
    }

    private static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Uses the application context, so the queue holds no Activity.
            RequestQueue queue = Volley.newRequestQueue(glApplication.getAppContext());
            imageLoader = new ImageLoader(queue, new BitmapCache());
        }
        return imageLoader;
    }

    private static class BitmapCache implements ImageLoader.ImageCache {

        /**
         * The limit is in bytes, because sizeOf returns each bitmap's byte count. For example, a
         * 256 MB heap gives a 32 MB cache, and the least recently used bitmaps are evicted past
         * that.
         */
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
