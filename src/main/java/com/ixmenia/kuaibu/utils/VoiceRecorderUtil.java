package com.ixmenia.kuaibu.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note (AMR, mono, 8 kHz) into PathUtil's voice folder. While recording, the
 * handler gets a message every 100 ms whose what is the input level from 0 to 13.
 */
public class VoiceRecorderUtil {

    /**
     * stopRecoding's answer when no usable file was recorded (e.g. the microphone was refused).
     */
    public static final int INVALID_FILE = -1011;

    private final Handler handler;
    private MediaRecorder recorder;
    private volatile boolean isRecording = false;
    private long startTime;
    private File file;

    public VoiceRecorderUtil(Handler micImageHandler) {
        this.handler = micImageHandler;
    }

    /**
     * Starts a new recording, dropping any unfinished one. appKey is prefixed to the file name
     * when given. Returns the path of the file being recorded.
     */
    public String startRecording(String appKey, Context ctx) throws IOException {
        discardRecording();
        String name = (appKey == null ? "" : appKey + "_") + "voice" + System.currentTimeMillis() + ".amr";
        file = new File(PathUtil.getInstance().getVoicePathName(), name);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        isRecording = true;
        startTime = SystemClock.elapsedRealtime();
        final MediaRecorder current = recorder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    try {
                        Message msg = Message.obtain();
                        msg.what = current.getMaxAmplitude() * 13 / 0x7FFF;
                        handler.sendMessage(msg);
                    } catch (IllegalStateException e) {
                        return;
                    }
                    SystemClock.sleep(100);
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    /**
     * Stops the recording, if any, and deletes its file.
     */
    public void discardRecording() {
        if (recorder != null) {
            isRecording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop fails when nothing was captured yet; the file is deleted anyway
            }
            recorder.release();
            recorder = null;
            if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Stops the recording and keeps the file. Returns its length in whole seconds (0 when shorter
     * than a second, or when nothing was recording), or INVALID_FILE when the file is missing or
     * empty.
     */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        isRecording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop fails when nothing was captured; such a file is unusable
            if (file != null) {
                file.delete();
            }
        }
        recorder.release();
        recorder = null;
        if (file == null || !file.isFile()) {
            return INVALID_FILE;
        }
        if (file.length() == 0) {
            file.delete();
            return INVALID_FILE;
        }
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public String getVoiceAbsolutePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
