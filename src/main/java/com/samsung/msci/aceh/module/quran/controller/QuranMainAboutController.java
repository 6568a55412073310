/*
 * Drives the about screens. It posts a plain code 0 to set up the screen, starts the image-about
 * and feedback activities on button clicks, and fills a web view. For the web view, a "lajnah"
 * name loads a bundled asset, and any other name is decrypted through ReadFileUtility and posted
 * as code 1. It keeps its own activity and handler and returns those from its overridden getters,
 * not whatever the parent class holds.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.ReadFileUtility;
import com.samsung.msci.aceh.module.quran.view.QuranFeedbackActivity;
import com.samsung.msci.aceh.module.quran.view.QuranImageAboutActivity;
import com.samsung.msci.aceh.module.quran.view.QuranImageAboutFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainAboutFragment;

import java.io.IOException;

public class QuranMainAboutController extends QuranMainSettingController{
	
	/** activity */
	private AppCompatActivity activity;
	
	public static final String PUT_EXTRA_KEY = "putExtraKey";
	public static final String ENCRYPT_EXTRA_KEY = "encryptExtraKey";
	/** handler to communicate with main fragment */
	private Handler handler;

	/**
	 * The activity is read once here, so the fragment must already be attached. The same applies
	 * to the constructor below.
	 */
	public QuranMainAboutController(QuranMainAboutFragment fragment,
			Handler handler) {
		super(handler, fragment);
		this.activity = (AppCompatActivity) fragment.getActivity();
		this.handler = handler;
		
	}

	public QuranMainAboutController(QuranImageAboutFragment fragment,
			Handler handler) {
		super(handler, fragment);
		this.activity = (AppCompatActivity) fragment.getActivity();
		this.handler = handler;
		
	}
	
	/** @return activity */
	@Override
	public AppCompatActivity getActivity() {
		return activity;
	}
	
	/** @return the handler */
	@Override
	public Handler getHandler() {
		return handler;
	}
	
	public IslamicServices getIslamicServices()
	{
		return new IslamicServices(getActivity());
	}
	
	/** initialize data of the about screen */
	public void initData() {
		Logger.ilog("initData()", QuranMainAboutController.this);
		
		Message msg = Message.obtain();
		msg.what = 0;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * Only the runtime class of imageAboutActivity is used, to target the intent. The which value
	 * is passed on under PUT_EXTRA_KEY.
	 */
	public void onClickButtonImage(QuranImageAboutActivity imageAboutActivity, String which){
		Logger.ilog("onClickButtonImage", QuranMainAboutController.this);
		
		Intent intent = Factory.getInstance().createIntent(getActivity(), imageAboutActivity.getClass());
		intent.putExtra(PUT_EXTRA_KEY, which);
		getActivity().startActivity(intent);
	}
	
	public void onClickButtonFeedback(){
		Logger.ilog("onClickButtonFeedback", QuranMainAboutController.this);
		
		Intent intent = Factory.getInstance().createIntent(getActivity(), QuranFeedbackActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Uses code 0, the same code as initData, with which in obj.
	 */
	public void initImageAboutWebView(String which){
		Message msg = new Message();
		msg.what = 0;
		msg.obj = which;
		getHandler().sendMessage(msg);
	}
	
	/**
	 * A name is checked for "transliteration" before "lajnah", so a name containing both is
	 * decrypted and posted with arg1 set to 1. The "lajnah" case loads the asset straight into the
	 * web view and skips decryption. Every other name is decrypted and posted with arg1 set to 0.
	 */
	public void initDataAboutWebView(String which){
		
		boolean isTransliteration = false;
		boolean isOSLincense = false;
		
		Factory.getInstance().createReadFileUtility();
		
		if(which.contains("transliteration")){
			isTransliteration = true;
		}else if (which.contains("lajnah")) {
			getmFragment().getWebview().loadUrl("file:///android_asset/open_source_license/lajnah_certificate.html");
			isOSLincense = true;
		}
		
		if(!isOSLincense){
			try {
				String text = ReadFileUtility.decryptFileToString(which);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = text;
				msg.arg1 = isTransliteration ? 1 : 0 ;
				getHandler().sendMessage(msg);

			} catch (IOException e) {
				// an unreadable file leaves the web view unchanged
			}
		}
	}
}
