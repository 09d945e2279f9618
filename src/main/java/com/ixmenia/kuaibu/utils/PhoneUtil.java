/*
 * Converts screen measures using the context's display metrics.
 */
package com.ixmenia.kuaibu.utils;

import android.content.Context;

public class PhoneUtil {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context ctx, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5, so
        // 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
