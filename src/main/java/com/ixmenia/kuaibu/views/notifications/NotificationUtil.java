/*
 * Gives two separate alerts: a single vibration pattern from the application's system service, or
 * a beep played through the caller's activity after the ringer is set to normal.
 */
package com.ixmenia.kuaibu.views.notifications;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;

import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.utils.BeepManager;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    /**
     * 震动通知
     */
    public void vibratorNotify() {
        Log.d(TAG, "Notify Vibrator");
        Vibrator vibrator = (Vibrator) glApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads this as off 100 ms, on 10 ms, off 100 ms, on 400 ms, and the -1 below
        // plays it once.
        long[] pattern = {100, 10, 100, 400}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 铃声通知
     */
    public void soundNotify(Activity context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BeepManager beepManager = new BeepManager(context);
        beepManager.playBeepSound();
    }
}
