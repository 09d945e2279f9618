package com.ixmenia.kuaibu.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a short beep on the notification stream, unless the ringer is silent or on vibrate.
 */
public class BeepManager {

    private static final int BEEP_MILLIS = 200;
    private static final int BEEP_VOLUME = 80;

    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // the volume keys then adjust the stream the beep plays on
        activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
    }

    public void playBeepSound() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, BEEP_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, BEEP_MILLIS);
    }
}
