package com.ixmenia.kuaibu.hx.chatui.utils;

import android.os.Environment;

public class CommonUtils {

    /**
     * True when external storage (the SD card) is mounted and writable.
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
