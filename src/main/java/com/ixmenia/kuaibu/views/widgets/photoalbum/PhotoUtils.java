package com.ixmenia.kuaibu.views.widgets.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

    /**
     * The picture at uri decoded at a reduced size: the largest power-of-two reduction that still
     * leaves it at least width x height pixels. Null if it can't be decoded.
     */
    public static Bitmap getPathBitmap(Context ctx, Uri uri, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(ctx, uri, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(ctx, uri, options);
    }

    private static Bitmap decode(Context ctx, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
