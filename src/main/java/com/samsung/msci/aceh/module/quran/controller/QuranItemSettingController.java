/*
 * Loads the Quran reader settings saved under "setting_language", "setting_textsize",
 * "setting_reciter" and "setting_saving", builds the option lists for each one, and posts results
 * to the handler. Message codes are 0 for a list (list in obj, index of the saved choice in arg1),
 * 1 for a single saved value, and 2 after a setting is changed. Option lists come from
 * string-array resources whose entries are split on ";". Methods that post messages need the
 * two-argument constructor, because the other one leaves the handler unset.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranReciterModel;
import com.samsung.msci.aceh.module.quran.model.QuranTextSizeModel;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.view.QuranSettingLangFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class QuranItemSettingController {
	private Handler handler;
	private FragmentActivity activity;
	private Context context;
	
	public QuranItemSettingController(Handler handler,
			FragmentActivity activity) {
		this.handler = handler;
		this.activity = activity;
		// The context is the same object as the activity, held under its broader type.
		this.context = (Context) activity;
	}
	
	/**
	 * Only suits calls that post nothing, such as initFragmentItem or the list builders, because
	 * the handler stays null.
	 */
	public QuranItemSettingController(FragmentActivity activity) {
		this.activity = activity;
		this.context = (Context) activity;
	}

	/**
	 * Only the language key opens a screen; the text-size and reciter keys do nothing, and any
	 * other key is ignored. A null fragmentName throws at equals, and that exception is caught and
	 * printed.
	 */
	public void initFragmentItem(String fragmentName){
		Logger.ilog("initFragmentItem(), fragmentName = " + fragmentName, QuranItemSettingController.this);
		
		try {
			if(fragmentName.equals("QURAN_ITEM_SETTING_LANG")){

				QuranSettingLangFragment fragment = (QuranSettingLangFragment) Factory.getInstance().getFragment(QuranSettingLangFragment.class);
				// The key is reused as the fragment tag.
				fragment.show(getActivity().getSupportFragmentManager(),  "QURAN_ITEM_SETTING_LANG");
			
			}else if(fragmentName.equals("QURAN_ITEM_SETTING_TEXT_SIZE")){

			}else if(fragmentName.equals("QURAN_ITEM_SETTING_RECITERS")){

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Finds the index of the saved language so the receiver can preselect it. Example: codes
	 * ["en","in"] with saved "id" match at index 1, so arg1 is 1. If nothing matches, arg1 stays 0
	 * and the first entry is chosen.
	 */
	public void initLanguangeList(){
		ArrayList<LanguageModel> languageInfoModelList = getIslamicServices().getLanguageInfoList();
		String currentSelectedLanguage = getSavedLanguageValue();
		
		int i = 0;
		int lanPosition = 0;
		
		for (LanguageModel languageInfoModel : languageInfoModelList) {
			String languageName = languageInfoModel.getLanguageCode();
			// Maps the SDK code "in" to "id" so it can match the saved value.
			if(languageName.equals("in")) languageName="id";
			
			if(currentSelectedLanguage.equals(languageName)) {
				lanPosition = i;
				break;
			}
			i++;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = languageInfoModelList;
		msg.arg1 = lanPosition;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * This method and the three below all use code 1, so the receiver must know which setting it
	 * asked for.
	 */
	public void getSavedLanguage(){
		String currentSelectedLanguage = getSavedLanguageValue();

		Message msg = new Message();
		msg.what = 1;
		msg.obj = currentSelectedLanguage;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Sends the localized display name, such as the medium label for a stored "M", not the stored
	 * code.
	 */
	public void getSavedTextSize(){
		String currentSelectedTextSize = getSavedTextSizeValue();

		Message msg = new Message();
		msg.what = 1;
		msg.obj = currentSelectedTextSize;
		getHandler().sendMessage(msg);
	}
	
	public void getSavedReciter(){
		String currentSelectedReciter = getSavedReciterValue();

		Message msg = new Message();
		msg.what = 1;
		msg.obj = currentSelectedReciter;
		getHandler().sendMessage(msg);
	}
	
	public void getSavedSaving(){
		String currentSelectedSaving = getSavedSavingSelection();

		Message msg = new Message();
		msg.what = 1;
		msg.obj = currentSelectedSaving;
		getHandler().sendMessage(msg);
	}

	/**
	 * Both sides are compared as display names: the saved code goes through
	 * getTransformTextSizeName, and so does each entry's id in getTextSizeList.
	 */
	public void initTextSizeList(){
		ArrayList<QuranTextSizeModel> textSizeInfoModelList = getTextSizeList();
		String currentSelectedTextSize = getSavedTextSizeValue();
		
		int i = 0;
		int textSizePosition = 0;
		for (QuranTextSizeModel quranTextSizeModel : textSizeInfoModelList) {
			
			String savedTextSize = quranTextSizeModel.getQuranTextSizeName();

			if(currentSelectedTextSize.equals(savedTextSize)) {
				textSizePosition = i;
				break;
			}
			i++;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = textSizeInfoModelList;
		msg.arg1 = textSizePosition;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Matches on reciter id, the first ";" field of each resource entry.
	 */
	public void initRecitersList(){
		ArrayList<QuranReciterModel> reciterModelList = getRecitersList();
		String currentSelectedReciterId = getSavedReciterValue();
		
		int i = 0;
		int reciterPosition = 0;
		for (QuranReciterModel quranReciterModel : reciterModelList) {
			if(currentSelectedReciterId.equals(quranReciterModel.getReciterId())) {
				reciterPosition = i;
				break;
			}
			i++;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = reciterModelList;
		msg.arg1 = reciterPosition;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Matches the saved value against the second ";" field of each entry, the only field
	 * getSavingList keeps.
	 */
	public void initSavingList() {
		ArrayList<String> savingModelList = getSavingList();
		String currentSelectedTextSize = getSavedSavingSelection();
		
		int i = 0;
		int savingPosition = 0;
		for (String savingStr : savingModelList) {
			if(currentSelectedTextSize.equals(savingStr)) {
				savingPosition = i;
				break;
			}
			i++;
		}
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = savingModelList;
		msg.arg1 = savingPosition;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Saves any key first; only the four known keys post code 2. Language and text size put the
	 * new value in obj, while reciter and saving send no obj.
	 */
	public void clickSettingItem(String key, String value){
		Logger.ilog("clickSettingItem()", QuranItemSettingController.this);

		// Read before saving, so the comparison below sees the old value.
		String previousLanguage = getSavedLanguageValue();
		PreferenceUtility.getInstance().saveData(getActivity(), key, value);
		
		if(key.equals("setting_language")){
			if(!value.equals(previousLanguage)){
				// A changed language resets this availability flag to false.
				PreferenceUtility.getInstance().saveData(getActivity(), "aceh_quran_availability_check", false);
			}
			
			Message msg = new Message();
			msg.what = 2;
			msg.obj = getSavedLanguageValue();
			getHandler().sendMessage(msg);
		}
		if(key.equals("setting_textsize")){
			Message msg = new Message();
			msg.what = 2;
			msg.obj = getSavedTextSizeValue();
			getHandler().sendMessage(msg);
		}
		if(key.equals("setting_reciter")){
			Message msg = new Message();
			msg.what = 2;
			getHandler().sendMessage(msg);
		}
		if(key.equals("setting_saving")){
			Message msg = new Message();
			msg.what = 2;
			getHandler().sendMessage(msg);
		}
		
	}
	
	/**
	 * Each entry must have the form "id;nickname;name". An entry with fewer than three fields
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public ArrayList<QuranReciterModel> getRecitersList(){
		String[] arrayReciters = getContext().getResources().getStringArray(R.array.quran_reciter);
		
		ArrayList<QuranReciterModel> reciters = new ArrayList<QuranReciterModel>();
		for (int i = 0; i<arrayReciters.length; i++){
			String[] temp = arrayReciters[i].split(";");
			QuranReciterModel reciter = new QuranReciterModel();
			
			reciter.setReciterId(temp[0]);
			reciter.setReciterNickName(temp[1]);
			reciter.setReciterName(temp[2]);
			
			reciters.add(reciter);
		}
		return reciters;
	}
	
	/**
	 * Keeps only the second field, so each entry needs at least two.
	 */
	public ArrayList<String> getSavingList(){
		String[] arraySaving = getContext().getResources().getStringArray(R.array.quran_saving);
		
		ArrayList<String> savings = new ArrayList<String>();
		for (int i = 0; i<arraySaving.length; i++){
			String[] temp = arraySaving[i].split(";");
			savings.add(temp[1]);
		}
		return savings;
	}
	
	/**
	 * Each entry is "code;size", where the code is S, M or L and the size is an integer. A
	 * non-numeric size throws NumberFormatException, and an unknown code gets an empty name.
	 */
	public ArrayList<QuranTextSizeModel> getTextSizeList(){
		String[] arrayTextSize = getContext().getResources().getStringArray(R.array.quran_textsize);
		
		ArrayList<QuranTextSizeModel> textSizes = new ArrayList<QuranTextSizeModel>();
		for (int i = 0; i<arrayTextSize.length; i++){
			String[] temp = arrayTextSize[i].split(";");
			
			QuranTextSizeModel textSize = new QuranTextSizeModel();
			textSize.setQuranTextSizeId(temp[0]);
			textSize.setQuranTextSizeName(getTransformTextSizeName(temp[0]));
			textSize.setQuranTextSize(Integer.parseInt(temp[1]));
			
			textSizes.add(textSize);
		}
		return textSizes;
	}
	
	public Handler getHandler() {
		return handler;
	}

	public FragmentActivity getActivity() {
		return activity;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Creates a new IslamicServices instance on each call.
	 */
	public IslamicServices getIslamicServices(){
		return new IslamicServices(getContext());
	}
	
	private String getSavedLanguageValue(){
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_language");
	}
	
	private String getSavedTextSizeValue(){
		String currentSelectedTextSize = PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_textsize");
		return getTransformTextSizeName(currentSelectedTextSize);
	}
	
	/**
	 * Any code other than S, M or L, including an empty one, gives "". A null code throws
	 * NullPointerException.
	 */
	private String getTransformTextSizeName(String currentSelectedTextSize){
		if(currentSelectedTextSize.equals("S")){
			return getActivity().getResources().getString(R.string.quran_textsize_small);
		}
		else if(currentSelectedTextSize.equals("M")){
			return getActivity().getResources().getString(R.string.quran_textsize_medium);
		}
		else if(currentSelectedTextSize.equals("L")){
			return getActivity().getResources().getString(R.string.quran_textsize_large);
		}
		return "";
	}
	
	private String getSavedReciterValue(){
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_reciter");
	}
	
	private String getSavedSavingSelection(){
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_saving");
	}
	
	private String getSavedTranslationStatus(){
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "aceh_quran_translation");
	}
	
	private String getSavedTranscriptionStatus(){
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "aceh_quran_transcription");
	}
	
	
}
