/*
 * Plays the audio of one voice note and keeps its seek bar and play button in step. playUrl resets
 * the MediaPlayer and prepares it asynchronously. onPrepared marks it ready and starts playback
 * through play, which shows the pause icon and starts a once-a-second progress update on the
 * handler. pause, onCompletion and stop cancel that update and restore the start icon. stop also
 * releases the MediaPlayer.
 */
package com.jalreto.elearning.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.edu.rimiflat.R;

/**
 * 语音笔记播放器：每条笔记一个，驱动自己的进度条和播放按钮
 */
public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private ImageButton playButton;
	/** 1：按钮图标用背景显示（视频页笔记面板），其他：用图片显示 */
	private int type;
	/** 已准备好，可以start/pause */
	private boolean prepared;
	private Handler handler = new Handler();

	/** 播放时每秒把进度写入进度条 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// The update loop ends on its own once playback stops, because it reposts only while
			// playing.
			if (prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Progress is scaled to the bar's maximum: 30000 ms of 120000 with a maximum
					// of 100 shows 25.
					skbProgress.setProgress(skbProgress.getMax()
							* mediaPlayer.getCurrentPosition() / duration);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SeekBar skbProgress, ImageButton playButton) {
		this(skbProgress, playButton, 0);
	}

	public Player(SeekBar skbProgress, ImageButton playButton, int type) {
		this.skbProgress = skbProgress;
		this.playButton = playButton;
		this.type = type;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/** 继续播放；还没有准备好时不做任何事 */
	public void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			setIcon(R.drawable.pause_pre);
			handler.post(updateProgress);
		}
	}

	/** 从头加载并播放url，准备好后自动开始 */
	public void playUrl(String url) {
		try {
			// Cleared first so play and pause do nothing until the new source is prepared.
			prepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A source that fails is only logged, and the player stays unprepared.
			Tank.Debug(e.toString());
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(updateProgress);
		setIcon(R.drawable.start_pre);
	}

	/** 停止并释放，之后不能再播放 */
	public void stop() {
		handler.removeCallbacks(updateProgress);
		// MediaPlayer.stop is called only on a prepared player; release runs in every case.
		if (prepared) {
			mediaPlayer.stop();
		}
		prepared = false;
		mediaPlayer.release();
		setIcon(R.drawable.start_pre);
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		setIcon(R.drawable.start_pre);
	}

	private void setIcon(int resId) {
		if (type == 1) {
			playButton.setBackgroundResource(resId);
		} else {
			playButton.setImageResource(resId);
		}
	}
}
