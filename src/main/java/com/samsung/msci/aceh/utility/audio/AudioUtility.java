package com.samsung.msci.aceh.utility.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Holds at most one MediaPlayer at a time. Status is tracked in AudioStatusManager, and position
 * is kept between a pause and the next play.
 */
public class AudioUtility {
	private static AudioUtility singleton;
	public MediaPlayer mp = null;
	private AudioStatusManager manager = new AudioStatusManager(this);
	public int position;

	public AudioUtility() {
		// setup init state
		manager.setStatus(AUDIO_STATUS.NOT_CREATED);
	}

	public static enum AUDIO_STATUS {
		NOT_CREATED, STARTED, RUNNING, STOPPED, PAUSED,
	};

	public static class AudioStatusManager {
		private AUDIO_STATUS audioStatus;

		public AudioStatusManager(AudioUtility utility) {
		}

		/**
		 * AudioUtility status
		 */
		public AUDIO_STATUS getStatus() {
			return this.audioStatus;
		}

		public void setStatus(AUDIO_STATUS status) {
			this.audioStatus = status;
		}
	}

	public final boolean playAudio(File assentAsset, Context context) {
		// check and stop
		if (stopAudio()) {
			// this means its already stopped.
			manager.setStatus(AUDIO_STATUS.STOPPED);
		} else if (mp != null) {
			mp.release();
			mp = null;
		}

		// now play
		mp = MediaPlayer.create(context, Uri.parse(assentAsset.getAbsolutePath()));
		if (mp == null) {
			return false;
		}
		// A new player is created on every call. It resumes from position, which pauseAudio sets
		// and stopAudio resets to 0.
		if (!mp.isPlaying()) {
			mp.seekTo(position);
			mp.start();
			manager.setStatus(AUDIO_STATUS.STARTED);
			return true; // its started :)
		}
		return false; // nah cant start
	}

	/**
	 * Acts only on a playing player. A paused player is left as it is and false is returned.
	 */
	public final boolean stopAudio() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			mp.release();
			position = 0;
			mp = null;
			manager.setStatus(AUDIO_STATUS.STOPPED);
			return true;
		} else {
			return false;
		}
	}

	public final void toggle(File audioFile, Context mContext) {

		if (mp != null && mp.isPlaying()) {
			// mp is not null
			// audio is not stopped
			// stop it
			// update status
			if (stopAudio()) {
				// audio stopped now its off
				manager.setStatus(AUDIO_STATUS.STOPPED);
			} else {
				// audio cant be stopped
				manager.setStatus(AUDIO_STATUS.RUNNING);
			}
		} else { // mp null or not playing
			// A successful start leaves status STARTED, which is promoted here so that after
			// toggle it reads RUNNING.
			if (playAudio(audioFile, mContext)) {
				// update status
				if (manager.getStatus().equals(AUDIO_STATUS.STARTED)) {
					// now on
					manager.setStatus(AUDIO_STATUS.RUNNING);
				}
			}
		}
	}

	/**
	 * getting the audio status
	 * 
	 * @return
	 */
	public AUDIO_STATUS getStatus() {
		return manager.getStatus();
	}

	public final boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	public final boolean pauseAudio() {
		if (mp != null && mp.isPlaying()) {
			// Saves the position in milliseconds so the next playAudio seeks back to it.
			position = mp.getCurrentPosition();
			mp.pause();
			manager.setStatus(AUDIO_STATUS.PAUSED);
			return true;
		}
		return false;
	}

	/**
	 * normal singleton Structure
	 * 
	 * @return
	 */
	public static final AudioUtility getInstance() {
		// Created on first call and reused afterwards.
		if (singleton == null) {
			singleton = new AudioUtility();
		}
		return singleton;
	}

}
