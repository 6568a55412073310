/*
 * Settings screen for the Quran module: it binds the setting rows and checkboxes from its layout
 * and forwards taps to a QuranMainSettingController as key strings, e.g. a tap on the language row
 * sends QURAN_ITEM_SETTING_LANG. The handler and controller come from Factory in onCreateView, and
 * the controller is null until then, so onClick, onCheckedChanged and onResume depend on the view
 * having been created. A broadcast receiver watches media mount and unmount events to show or hide
 * the audio storage rows; it is registered with the view and removed in onDestroyView. onResume
 * clears the menu-selected flag and reloads the shown values through controller.initSetting.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranMainSettingController;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.OnSettingDialogDismissListener;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import app.analytics.AnalyticsLogger;

import java.util.Locale;

public class QuranMainSettingFragment extends Fragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener,
		OnSettingDialogDismissListener {
	private CustomTextView tvCustomlistSubTitleLanguage;
	private CustomTextView tvTextSize;
	private CustomTextView tvCustomlistSubTitleTextsize;
	private CustomTextView tvReciters;
	private CustomTextView tvCustomlistSubTitleReciters;
	private CheckBox cbTranslation;
	private CheckBox cbTranscription;

	private LinearLayout llQuranTextsize;
	private LinearLayout llQuranLanguage;
	private LinearLayout llQuranReciters;

	private LinearLayout llQuranSaving;
	private TextView tvQuranSavingSubtitle;

	private LinearLayout llQuranMenuAbout;
	private LinearLayout llQuranMenuTransliteration ;
	private LinearLayout llQuranMenuTajwidColor;
	private RelativeLayout rlQuranAudio;
	private LinearLayout llQuranMenuLajnah;
	/**
	 * Created in onCreateView and passed to the controller; this class does not use it otherwise.
	 */
	private Handler handler = null;
	private QuranMainSettingController controller = null;
	/**
	 * Any dialog fragment stored through setDialogFragment is dismissed in onPause.
	 */
	private DialogFragment dialogFragment;
	/**
	 * While true, onClick ignores every row tap; onResume resets it to false, and callers set it
	 * through setMenuSelected.
	 */
	private boolean isMenuSelected = false;
	/**
	 * Receiver for media mount and unmount broadcasts; null while not registered.
	 */
	private BroadcastReceiver remainingTimeUpdater;
	

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW", this);
		View v = inflater.inflate(R.layout.fragment_quran_main_setting, container, false);

		// The handler must exist before the controller because the controller is created with it.
		handler = Factory.getInstance().createQuranMainSettingHandler(this);
		controller = Factory.getInstance().createQuranMainSettingController(handler, this);		

		tvCustomlistSubTitleLanguage = (CustomTextView) v.findViewById(R.id.tv_customlist_sub_title_language);
		tvTextSize = (CustomTextView) v.findViewById(R.id.tv_quran_textsize);
		tvCustomlistSubTitleTextsize = (CustomTextView) v.findViewById(R.id.tv_customlist_sub_title_textsize);
		tvReciters = (CustomTextView) v.findViewById(R.id.tv_quran_reciters);
		tvCustomlistSubTitleReciters = (CustomTextView) v.findViewById(R.id.tv_customlist_sub_title_reciters);
		cbTranslation = (CheckBox) v.findViewById(R.id.cb_quran_translation);
		cbTranscription = (CheckBox) v.findViewById(R.id.cb_quran_transcription);

		llQuranTextsize = (LinearLayout) v.findViewById(R.id.ll_quran_textsize);
		llQuranLanguage = (LinearLayout) v.findViewById(R.id.ll_quran_language);
		llQuranReciters = (LinearLayout) v.findViewById(R.id.ll_quran_reciters);

		rlQuranAudio= (RelativeLayout) v.findViewById(R.id.rl_quran_setting_header_audio);
		llQuranSaving= (LinearLayout) v.findViewById(R.id.ll_quran_audio_saving);
		tvQuranSavingSubtitle= (TextView) v.findViewById(R.id.tv_quran_audio_saving_subtitle);

		llQuranMenuAbout = (LinearLayout) v.findViewById(R.id.ll_quran_menu_about);
		llQuranMenuTransliteration = (LinearLayout) v.findViewById(R.id.ll_quran_menu_transliteration);
		llQuranMenuTajwidColor = (LinearLayout) v.findViewById(R.id.ll_quran_menu_tajwid_color);
		llQuranMenuLajnah = (LinearLayout) v.findViewById(R.id.ll_quran_menu_lajnah);

		llQuranLanguage.setOnClickListener(this);
		llQuranTextsize.setOnClickListener(this);
		llQuranReciters.setOnClickListener(this);
		llQuranSaving.setOnClickListener(this);
		llQuranMenuLajnah.setOnClickListener(this);
		llQuranMenuAbout.setOnClickListener(this);
		llQuranMenuTransliteration.setOnClickListener(this);
		llQuranMenuTajwidColor.setOnClickListener(this);

		// Any later setChecked call on these boxes, not only a user tap, also reaches
		// onCheckedChanged and so the controller.
		cbTranslation.setOnCheckedChangeListener(this);
		cbTranscription.setOnCheckedChangeListener(this);

		// Sets the first visibility of the audio rows before the receiver can report changes.
		updateAudioSection();
		registerRemainingTimeUpdater(getActivity());


		// Sets the JVM-wide default locale to "in" each time the view is created, which affects
		// locale-dependent formatting across the whole process, not only this fragment.
		Locale.setDefault(new Locale("in"));

		return v;
	}
	/**
	 * Does nothing when no receiver is registered or the context is null; clearing the field makes
	 * a second call a no-op.
	 */
	void unregisterRemainingTimeUpdater(ContextWrapper contextWrapper) {
		if (remainingTimeUpdater != null && contextWrapper != null) {
			contextWrapper.unregisterReceiver(remainingTimeUpdater);
			remainingTimeUpdater = null;
		}
	}

	void registerRemainingTimeUpdater(ContextWrapper contextWrapper) {
		// Unregistering first means a repeated call drops the previous receiver instead of leaving
		// two registered.
		unregisterRemainingTimeUpdater(contextWrapper);

		remainingTimeUpdater = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Both actions lead to the same refresh of the storage list and the audio row
				// visibility.
				if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					updateAudioSection();
				}
			}
		};


		// Media broadcasts carry a file: URI, and an IntentFilter with no data scheme matches only
		// intents without data, so both filters need the file scheme to receive anything. One
		// receiver registered twice is removed from both registrations by a single
		// unregisterReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter2.addDataScheme("file");
		contextWrapper.registerReceiver(remainingTimeUpdater, filter);
		contextWrapper.registerReceiver(remainingTimeUpdater, filter2);
	}

	
	@Override
	public void onClick(View v) {		
		Logger.ilog("ONCLICK", this);

		// The language, text size, reciters and saving rows pass this fragment to the controller,
		// lajnah passes the activity, and the two guide rows pass a new QuranImageAboutActivity
		// after logging a screen analytics event; about starts QuranMainAboutActivity directly.
		if (!isMenuSelected) {
			int id = v.getId();
			if (id == R.id.ll_quran_language) {
				Logger.ilog("onClick setting language", this);
				controller.clickItem(this, "QURAN_ITEM_SETTING_LANG");
			} else if (id == R.id.ll_quran_textsize) {
				Logger.ilog("onClick setting textsize", this);
				controller.clickItem(this, "QURAN_ITEM_SETTING_TEXT_SIZE");
			} else if (id == R.id.ll_quran_reciters) {
				Logger.ilog("onClick setting reciters", this);
				controller.clickItem(this, "QURAN_ITEM_SETTING_RECITERS");
			} else if (id == R.id.ll_quran_menu_lajnah) {
				controller.clickItem(getActivity(), "QURAN_ITEM_SETTING_LAJNAH");
			} else if (id == R.id.ll_quran_menu_about) {
				Intent aboutIntent = Factory.getInstance().createIntent(getActivity(), QuranMainAboutActivity.class);
				getActivity().startActivity(aboutIntent);
			} else if (id == R.id.ll_quran_menu_transliteration) {
				QuranImageAboutActivity quranMainTransliterationAboutFragment = new QuranImageAboutActivity();
				AnalyticsLogger.logEvent("SCREEN_TRANSLITERATION_GUIDE", getActivity().getApplicationContext());
				controller.clickItem(quranMainTransliterationAboutFragment, "QURAN_ITEM_SETTING_TRANSLITERATION");
			} else if (id == R.id.ll_quran_menu_tajwid_color) {
				QuranImageAboutActivity quranMainTajwidColorFragment = new QuranImageAboutActivity();
				AnalyticsLogger.logEvent("SCREEN_TAJWEED_GUIDE", getActivity().getApplicationContext());
				controller.clickItem(quranMainTajwidColorFragment, "QURAN_ITEM_SETTING_TAJWEED");
			} else if (id == R.id.ll_quran_audio_saving) {
				controller.clickItem(this, "QURAN_ITEM_SETTING_SAVING");
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 Logger.ilog("onCheckedChanged", this);
		int id = buttonView.getId();
		// The key names the setting that changed, and isChecked is passed through as its new
		// value.
		if (id == R.id.cb_quran_translation) {
			Logger.ilog("onClick setting traslation", this);
			controller.clickCheckBox("aceh_quran_translation", isChecked);
		} else if (id == R.id.cb_quran_transcription) {
			Logger.ilog("onClick setting transcription", this);
			controller.clickCheckBox("aceh_quran_transcription", isChecked);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.ilog("onResume", this);
		Log.d(getTag(), "## onresume");
		// Reset so row taps are accepted again on returning to this screen; onSettingDismiss then
		// reloads the displayed settings through the controller.
		isMenuSelected = false;
		onSettingDismiss();
	}

	public void updateAudioSection() {
		// The storage list is refreshed from getExternalFilesDirs(null) before checking for
		// removable storage, so visibility follows the current mount state; the null checks cover
		// calls made before the views are bound.
		CommonUtility.setStorages(getActivity().getExternalFilesDirs(null));
		if(rlQuranAudio!=null) {
			rlQuranAudio.setVisibility(CommonUtility.isRemovableStorageAvailable()?View.VISIBLE:View.GONE);
		}
		if(llQuranSaving!=null) {
			llQuranSaving.setVisibility(CommonUtility.isRemovableStorageAvailable()?View.VISIBLE:View.GONE);
		}
	}

	public TextView getTvTextSize() {
		return tvTextSize;
	}

	public TextView getTvReciters() {
		return tvReciters;
	}

	public CheckBox getCbTranslation() {
		return cbTranslation;
	}

	public CheckBox getCbTranscription() {
		return cbTranscription;
	}
		
	public QuranMainSettingController getController() {
		return controller;
	}

	public CustomTextView getTvCustomlistSubTitleLanguage() {
		return tvCustomlistSubTitleLanguage;
	}

	public CustomTextView getTvCustomlistSubTitleTextsize() {
		return tvCustomlistSubTitleTextsize;
	}

	public LinearLayout getLlQuranReciters() {
		return llQuranReciters;
	}

	public CustomTextView getTvCustomlistSubTitleReciters() {
		return tvCustomlistSubTitleReciters;
	}

	public TextView getTvQuranSavingSubtitle() {
		return tvQuranSavingSubtitle;
	}

	public boolean isMenuSelected() {
		return isMenuSelected;
	}

	public void setMenuSelected(boolean menuSelected) {
		isMenuSelected = menuSelected;
	}

	@Override
	public void onSettingDismiss() {
		// Runs from onResume and as the OnSettingDialogDismissListener callback, reloading the
		// displayed values each time.
		controller.initSetting();
	}

	@Override
	public void onPause() {
		if(dialogFragment!=null) {
			dialogFragment.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Removes the receiver together with the view, matching its registration in onCreateView.
		unregisterRemainingTimeUpdater(getActivity());
		super.onDestroyView();
	}

	public DialogFragment getDialogFragment() {
		return dialogFragment;
	}

	public void setDialogFragment(DialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}
}
