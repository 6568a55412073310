/*
 * Hosts the Quran settings screen: it binds the setting rows and two switches, sends their clicks
 * and toggles to a QuranSettingPresenter, and exposes its subtitle and switch views through
 * getters. The presenter is built in onCreateView around a QuranSettingHandler that wraps this
 * fragment. onResume calls onResult, which asks the presenter to reload the settings. A broadcast
 * receiver for storage mount and unmount is registered while the view exists. On each such event,
 * updateStorageVisibility refreshes the external directories in QuranUtils and keeps the storage
 * views hidden.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.samsung.msci.aceh.R;

import java.util.Locale;

import androidx.core.graphics.Insets;
import logging.Logger;
import app.quran.QuranSettingHandler;
import app.quran.QuranSettingPresenter;
import app.quran.audio.Callback;
import app.quran.audio.QuranUtils;

public class QuranMainSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Callback {

    private TextView languageSubtitle;
    private TextView textSizeLabel;
    private TextView textSizeSubtitle;
    private TextView recitersLabel;
    private TextView recitersSubtitle;
    private MaterialSwitch translationSwitch;
    private MaterialSwitch transcriptionSwitch;
    private RelativeLayout audioHeaderLayout;
    private LinearLayout audioSavingLayout;
    private LinearLayout textSizeLayout;
    private LinearLayout languageLayout;
    private LinearLayout recitersLayout;
    private CardView storageSettingCard;
    private TextView audioSavingSubtitle;
    private LinearLayout aboutMenu;
    private LinearLayout transliterationMenu;
    private LinearLayout tajwidColorMenu;

    /**
     * Typed as Handler but always assigned a QuranSettingHandler, which is why onCreateView casts
     * it when building the presenter.
     */
    private Handler handler = null;
    private QuranSettingPresenter presenter = null;
    private BroadcastReceiver mediaReceiver;
    /**
     * Dialog set from outside; onPause dismisses it if one was set.
     */
    private DialogFragment settingsListener;
    /**
     * While true, onClick ignores row clicks; set through setClickLocked and reset to false on
     * every onResume.
     */
    private boolean clickLocked = false;

    /**
     * Sets left, right and bottom margins from the system-bar insets and consumes them. The first
     * call stores the layout's own bottom margin in the view tag, so later passes add the inset to
     * that base instead of to the margin already raised. Example: base 16, inset 48 gives 64 on
     * every pass, never 112.
     */
    private static WindowInsetsCompat applyBottomInsetMargin(View view, WindowInsetsCompat insets2) {
        Insets systemBars = insets2.getInsets(WindowInsetsCompat.Type.systemBars());

        // Only the top inset is logged, though the top margin is left unchanged.
        Log.d("EDGE", "insetsAct: " + String.valueOf(systemBars.top));
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = systemBars.left;
        if (!(view.getTag() instanceof Integer)) view.setTag(mlp.bottomMargin);
        mlp.bottomMargin = (Integer) view.getTag() + systemBars.bottom;
        mlp.rightMargin = systemBars.right;
        view.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("ONCREATEVIEW", this);

        View view = inflater.inflate(R.layout.fragment_quran_main_setting, container, false);
        // The handler wraps this fragment and the presenter gets both, so the presenter can reach
        // back to the views through the getters below.
        handler = new QuranSettingHandler(this);
        presenter = new QuranSettingPresenter((QuranSettingHandler) handler, this);

        languageSubtitle = view.findViewById(R.id.tv_customlist_sub_title_language);
        textSizeLabel = view.findViewById(R.id.tv_quran_textsize);
        textSizeSubtitle = view.findViewById(R.id.tv_customlist_sub_title_textsize);
        recitersLabel = view.findViewById(R.id.tv_quran_reciters);
        recitersSubtitle = view.findViewById(R.id.tv_customlist_sub_title_reciters);
        translationSwitch = view.findViewById(R.id.switch_quran_translation);
        transcriptionSwitch = view.findViewById(R.id.switch_quran_transcription);
        textSizeLayout = view.findViewById(R.id.ll_quran_textsize);
        languageLayout = view.findViewById(R.id.ll_quran_language);
        recitersLayout = view.findViewById(R.id.ll_quran_reciters);
        audioHeaderLayout = view.findViewById(R.id.rl_quran_setting_header_audio);
        // The audio header starts hidden, and updateStorageVisibility keeps it hidden.
        audioHeaderLayout.setVisibility(View.GONE);
        audioSavingLayout = view.findViewById(R.id.ll_quran_audio_saving);
        storageSettingCard = view.findViewById(R.id.ll_quran_storage_setting);
        audioSavingSubtitle = view.findViewById(R.id.tv_quran_audio_saving_subtitle);
        aboutMenu = view.findViewById(R.id.ll_quran_menu_about);
        transliterationMenu = view.findViewById(R.id.ll_quran_menu_transliteration);
        tajwidColorMenu = view.findViewById(R.id.ll_quran_menu_tajwid_color);

        languageLayout.setOnClickListener(this);
        textSizeLayout.setOnClickListener(this);
        recitersLayout.setOnClickListener(this);
        audioSavingLayout.setOnClickListener(this);
        aboutMenu.setOnClickListener(this);
        transliterationMenu.setOnClickListener(this);
        tajwidColorMenu.setOnClickListener(this);

        translationSwitch.setOnCheckedChangeListener(this);
        transcriptionSwitch.setOnCheckedChangeListener(this);

        // Runs after every view is bound, so the storage views it hides are already found here.
        updateStorageVisibility();
        registerMediaReceiver(getActivity());

        // Sets the process-wide default locale to Indonesian, which affects locale-dependent
        // formatting everywhere in the app, not only this screen.
        Locale.setDefault( new Locale("id"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so the receiver lives only as long as the
        // view.
        unregisterMediaReceiver(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (settingsListener != null) {
            settingsListener.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume", this);
        Log.d(getTag(), "## onresume");
        clickLocked = false;
        onResult();
        // The insets listener is set on each resume, after the view exists, because requireView
        // throws before onCreateView has returned a view.
        ViewCompat.setOnApplyWindowInsetsListener(requireView(), (v, insets) -> applyBottomInsetMargin(v, insets));
    }

    /**
     * Callback entry point, also called from onResume, that makes the presenter reload the current
     * settings into the views.
     */
    @Override
    public void onResult() {
        presenter.initSetting2();

    }

    public MaterialSwitch getTranscriptionSwitch() {
        return transcriptionSwitch;
    }

    public MaterialSwitch getTranslationSwitch() {
        return translationSwitch;
    }

    public TextView getLanguageSubtitle() {
        return languageSubtitle;
    }

    public TextView getRecitersSubtitle() {
        return recitersSubtitle;
    }

    public TextView getTextSizeSubtitle() {
        return textSizeSubtitle;
    }

    public TextView getAudioSavingSubtitle() {
        return audioSavingSubtitle;
    }

    /**
     * Unregisters any earlier receiver first, so a second call does not leave two receivers
     * registered at once. One receiver instance is registered under both filters.
     */
    void registerMediaReceiver(ContextWrapper context) {
        unregisterMediaReceiver(context);
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) ||
                        intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                    updateStorageVisibility();
                }
            }
        };

        // Media mount broadcasts carry a file URI as their data, and an IntentFilter without a
        // data scheme does not match intents that have data, so the "file" scheme is needed for
        // either filter to fire.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter2.addDataScheme("file");

        context.registerReceiver(mediaReceiver, filter);
        context.registerReceiver(mediaReceiver, filter2);
    }

    public void setSettingsListener(DialogFragment listener) {
        this.settingsListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        Logger.log("onCheckedChanged", this);

        final int id = view.getId();
        if(id == R.id.switch_quran_translation){
            Logger.log("onClick setting traslation", this);
            presenter.clickCheckBox2("aceh_quran_translation", b);
        }

        if(id == R.id.switch_quran_transcription){
            Logger.log("onClick setting transcription", this);
            presenter.clickCheckBox2("aceh_quran_transcription", b);
        }

    }

    @Override
    public void onClick(View view) {
        Logger.log("ONCLICK", this);
        // A locked screen drops the click completely; it is not queued to run after the lock is
        // released.
        if (clickLocked) return;
        final int id = view.getId();

        if(id == R.id.ll_quran_language){
            Logger.log("onClick setting language", this);
            presenter.showSettingDialog(this,"QURAN_ITEM_SETTING_LANG");
        }

        if(id == R.id.ll_quran_textsize){
            Logger.log("onClick setting textsize", this);
            presenter.showSettingDialog(this,"QURAN_ITEM_SETTING_TEXT_SIZE");
        }

        if(id == R.id.ll_quran_reciters){
            Logger.log("onClick setting reciters", this);
            presenter.showSettingDialog(this,"QURAN_ITEM_SETTING_RECITERS");
        }

        // Unlike the other rows, this one is not logged before its dialog opens. The about,
        // transliteration and tajwid color rows have click listeners but match no branch here, so
        // clicking them does nothing.
        if(id == R.id.ll_quran_audio_saving){
            presenter.showSettingDialog(this,"QURAN_ITEM_SETTING_SAVING");
        }
    }

    public void setClickLocked(boolean locked) {
        clickLocked = locked;
    }

    /**
     * Does nothing when no receiver is registered or there is no context. Clearing the field makes
     * a repeated call a no-op.
     */
    void unregisterMediaReceiver(ContextWrapper context){
        if (mediaReceiver != null && context != null){
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    public void updateStorageVisibility() {
        // Stores the app-specific directory of each storage volume in QuranUtils. The null checks
        // let the receiver call this when the views are not bound.
        QuranUtils.setExternalDirs(getActivity().getExternalFilesDirs(null));
        if (audioHeaderLayout != null) audioHeaderLayout.setVisibility(View.GONE);
        if (storageSettingCard != null) storageSettingCard.setVisibility(View.GONE);
    }

}
