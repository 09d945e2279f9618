package com.ixmenia.kuaibu.views.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixmenia.kuaibu.activities.purchase.CaigouEdit;

/**
 * Replays the voice note of the purchase form: the file in the activity's voiceFilePath, either
 * the new recording or the downloaded saved note. A tap while it plays stops it. The icon blinks
 * while the note plays.
 */
public class CaigouEditVoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;
	public static CaigouEditVoicePlayClickListener currentPlayListener = null;

	private ImageView voiceIcon;
	private CaigouEdit activity;
	private MediaPlayer mediaPlayer;

	public CaigouEditVoicePlayClickListener(ImageView voiceIcon, CaigouEdit activity) {
		this.voiceIcon = voiceIcon;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			boolean same = currentPlayListener == this;
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		// The saved note may still be downloading, in which case there is no file yet.
		if (activity.voiceFilePath == null || activity.voiceFilePath.equals("")) {
			Toast.makeText(activity, "语音加载中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		playVoice(activity.voiceFilePath);
	}

	private void playVoice(String filePath) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		isPlaying = true;
		currentPlayListener = this;
		AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		voiceIcon.startAnimation(blink);
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayVoice();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void stopPlayVoice() {
		voiceIcon.clearAnimation();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// stop() is refused when prepare() failed; release below still frees the player.
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}
	}
}
