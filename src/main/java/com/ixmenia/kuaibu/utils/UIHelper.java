package com.ixmenia.kuaibu.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

    public static void ToastMessage(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * dp converted to whole pixels for the screen's density, rounded.
     */
    public static int dpToPxInt(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
