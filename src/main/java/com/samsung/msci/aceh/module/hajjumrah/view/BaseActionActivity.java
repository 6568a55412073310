/*
 * Base activity that plays card audio from downloaded local files and switches a play/stop
 * control, logging each playback as an analytics event. audioPlay works as a toggle: if audio is
 * already playing it only stops it, logging start, stop and duration. Otherwise it starts the file
 * and marks the control as playing. If no local file is found and a control was passed, the
 * download dialog opens instead. onResume starts the download service, onPause stops it along with
 * any audio, and onCompletion resets the control when playback ends.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.media.MediaPlayer;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.PlayCardType;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.PlayCardTypeHandler;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.utility.audio.AudioUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseActionActivity extends BaseActionBarActivity implements MediaPlayer.OnCompletionListener{

	private PlayCardType playCardType;
	/**
	 * Each activity has its own controller, started in onResume and stopped in onPause, so the
	 * dialog only works while the activity is resumed.
	 */
	private PlayCardTypeHandler.DownloadController downloader = new PlayCardTypeHandler.DownloadController();
	private long startPlaying;
	private String audioPath;
	/**
	 * Stays -1 until a subclass calls setType.
	 */
	private int typeOfActivity = -1;
	
	public BaseActionActivity() {
		// Reset again each time playback starts, so a duration is measured from the latest start.
		startPlaying = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		downloader.serviceStart(this);
	}

	@Override
	protected void onPause() {
		downloader.serviceStop();
		// Stopping here also logs the playback and resets the control, so audio never keeps
		// playing after the screen is left.
		audioStop();
		super.onPause();
	}
	
	private void showDialog(String url) {
		downloader.showDialog(url, this);
	}
	
	private void toggleIcon(boolean isPlaying) {
		// playCardType is set by an audioPlay call with a non-null icon; until then there is no icon to update.
		if(playCardType == null) {
			return;
		}
		playCardType.getIcon().setSelected(isPlaying);
		if(!isPlaying) {
			playCardType.getLabel().setText(getResources().getString(R.string.play));
		} else {
			playCardType.getLabel().setText(getResources().getString(R.string.play_card_type_stop));
		}
	}
	
	/**
	 * Stops the audio if it is playing and logs the playback.
	 * @return null if the audio was stopped, otherwise the idle {@link AudioUtility}
	 */
	private AudioUtility audioStop() {
		AudioUtility audioUtility=AudioUtility.getInstance();
		if(audioUtility.isPlaying()) {
			long stopPlaying=System.currentTimeMillis();
			long diff=stopPlaying-startPlaying;
			//convert milli to minutes
			diff=diff/60000;
			String duration=AnalyticUtility.categorizeDuration(diff);
			Map<String,String> event=new HashMap<String,String>();
			event.put("AUDIO_PATH", audioPath);
			event.put("START", AnalyticUtility.formatTime(startPlaying));
			event.put("STOP", AnalyticUtility.formatTime(stopPlaying));
			event.put("DURATION",duration);
			AnalyticUtility.logAnalytics("HAJJ_PLAY_AUDIO", event, getApplicationContext());
			
			audioUtility.stopAudio();
			// The null return tells audioPlay that this call was a stop, so it must not start
			// playback again.
			audioUtility=null;
			toggleIcon(false);
		}
		return audioUtility;
	}
	
	public void audioPlay(String audioUrl, PlayCardType _playIcon) {
		CommonUtility.throwNullMessage(audioUrl);
		boolean isOnlyPlay=false;
		// Only calls that pass a control may open the download dialog; without one, a missing file
		// is silently ignored.
		if(_playIcon != null) {
			isOnlyPlay = true;
			playCardType = _playIcon;
		}
		File absoluteFile = DownloadUtility.getCardAssetPath(audioUrl);
		if(absoluteFile != null) {
			AudioUtility audioUtility = audioStop();
			// Playing audio was only stopped; otherwise start it
			if(audioUtility != null) {
				audioPath=audioUrl;
				startPlaying = System.currentTimeMillis();
				audioUtility.playAudio(absoluteFile, this);
				// The player field may be null, so the completion listener is only attached when a
				// player exists.
				if(null!=audioUtility.mp) {
					audioUtility.mp.setOnCompletionListener(this);
				}
				toggleIcon(true);
			}
		} else if(isOnlyPlay){
			showDialog(audioUrl);
		}
	}
	
	public int getTypeOfActivity() {
		return typeOfActivity;
	}
	protected void setType(int tYPe) {
		typeOfActivity = tYPe;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The listener is detached so a finished player no longer calls back into this activity.
		mp.setOnCompletionListener(null);
		toggleIcon(false);
		
	}
}
