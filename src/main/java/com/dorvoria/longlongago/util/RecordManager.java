/*
 * Plays one page's recording from audiofileName with a new MediaPlayer on each call. Playback can
 * finish or fail to start; either way the player is released and, if the stored activity is a
 * LibraryCheckActivity, its stopPlayAudioAnim is called. Set audiofileName before calling
 * startPlayer, and note that the activity passed there replaces any given to a constructor.
 */
package com.dorvoria.longlongago.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.dorvoria.longlongago.activity.LibraryCheckActivity;

/**
 * 播放一页的录音（audiofileName）。播放完（或播不了）时告诉查看页：LibraryCheckActivity 的
 * stopPlayAudioAnim 让自动翻页翻到下一页。
 */
public class RecordManager {

	/** 要播放的录音文件路径。 */
	public String audiofileName;

	private Context context;
	private Activity activity;
	private MediaPlayer mPlayer;

	public RecordManager(Context context) {
		this.context = context;
	}

	public RecordManager(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 播放 audiofileName；先停掉正在播放的录音。
	 */
	public void startPlayer(Activity act) {
		// Any earlier player is released first, so only one recording plays at a time.
		stopPlayer();
		activity = act;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopPlayer();
				playEnded();
			}
		});
		try {
			mPlayer.setDataSource(audiofileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			// A failure in setting the source, preparing or starting ends the same way as a normal
			// finish, so the viewing page still moves on.
			e.printStackTrace();
			stopPlayer();
			playEnded();
		}
	}

	/**
	 * 停止播放并释放播放器。
	 */
	public void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void playEnded() {
		if (activity instanceof LibraryCheckActivity) {
			((LibraryCheckActivity) activity).stopPlayAudioAnim();
		}
	}
}
