package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Plays the voice note of a purchase request from its URL. Only one note plays at a time: a tap
 * while another note plays stops that one first, and a tap on the playing note stops it. The
 * speaker icon blinks while the note plays.
 */
public class CaiGouVoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;
	public static CaiGouVoicePlayClickListener currentPlayListener = null;

	private String voiceUrl;
	private Context context;
	private ImageView voiceIcon;
	private MediaPlayer mediaPlayer;

	public CaiGouVoicePlayClickListener(String voiceUrl, Context context, ImageView voiceIcon) {
		this.voiceUrl = voiceUrl;
		this.context = context;
		this.voiceIcon = voiceIcon;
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
		playVoice();
	}

	private void playVoice() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlayVoice();
				Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		isPlaying = true;
		currentPlayListener = this;
		startIconAnimation();
		try {
			mediaPlayer.setDataSource(voiceUrl);
			// The note is streamed, so it starts in onPrepared once enough has arrived.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayVoice();
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void stopPlayVoice() {
		voiceIcon.clearAnimation();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// stop() is refused before the player is prepared; release below still frees it.
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}
	}

	private void startIconAnimation() {
		AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		voiceIcon.startAnimation(blink);
	}
}
