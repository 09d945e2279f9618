package com.ixmenia.kuaibu.utils;

import com.ixmenia.kuaibu.app.glApplication;

import java.io.File;

/**
 * Folders the app keeps its files in, under its own external files folder.
 */
public class PathUtil {

    private static PathUtil instance;

    public static PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * Folder for recorded and downloaded voice notes, created if missing; no trailing "/".
     */
    public String getVoicePathName() {
        File dir = glApplication.getAppContext().getExternalFilesDir("voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
