package com.samsung.msci.aceh.module.quran.view;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.samsung.msci.aceh.module.quran.R;

/**
 * Updates the fragment's web view. For WHAT_VIEW_DATA, arg1 picks the content and obj carries
 * HTML.
 */
public class QuranImageAboutHandler extends Handler {

	/** What Handling Case **/
	public static final int WHAT_VIEW_IMAGE = 0;
	public static final int WHAT_VIEW_DATA = 1;
	
	/** Fragment About **/
	private QuranImageAboutFragment fragment;
	
	/** Getters **/
	public QuranImageAboutFragment getFragment() {
		return fragment;
	}
	
	/** End Getters **/
	

	/**
	 * @param fragment
	 *            fragment whose web view this handler updates
	 */
	public QuranImageAboutHandler(QuranImageAboutFragment fragment) {
		super();
		this.fragment = fragment;
	}	
	
	/**
	 * Handler for visual element
	 * 
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
			case WHAT_VIEW_IMAGE:{					
				showImage((String)msg.obj);				
				break;
			} 
			case WHAT_VIEW_DATA:{					
				// arg1 is 1, 2 or anything else; see showData for what each loads.
				showData((String)msg.obj, msg.arg1);				
				break;
			} 
		}
	}
	
	/**
	 * Show image in web view to application screen
	 * 
	 * @param fileName
	 *            url of the image to load
	 */	
	public void showImage(String fileName) {	
			getFragment().getWebview().loadUrl(fileName);
			// Color 0 is fully transparent, so the layout behind the web view shows through.
			getFragment().getWebview().setBackgroundColor(0);	
			// setLayerType exists only from Honeycomb, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				getFragment().getWebview().setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
	}

	/**
	 * Show data in web view to application screen
	 * 
	 * @param htmlData
	 *            html content, only used on old platforms
	 * @param type
	 *            1 for transliteration, 2 for lajnah, otherwise tajweed
	 */	
	public void showData(String htmlData, int type) {
		String strText = "";
		if(type == 1){
			strText = getFragment().getString(R.string.quran_more_menu_transliteration_subtitle);
			getFragment().getWebview().loadUrl("file:///android_asset/setting/transliterasi.html");			
		} else if(type == 2){
			strText = getFragment().getString(R.string.quran_more_menu_lajnah_subtitle);
			getFragment().getWebview().loadUrl("file:///android_asset/open_source_license/lajnah_certificate.html");
		} else {
			strText = getFragment().getString(R.string.quran_more_menu_tajweed_subtitle);
			getFragment().getWebview().loadUrl("file:///android_asset/setting/tajwid.html");	
		}
		// Below Froyo, htmlData is loaded after the asset URL and replaces it; on newer platforms
		// htmlData is ignored.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
			getFragment().getWebview().loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+htmlData, "text/html; charset=UTF-8", null);
		}
		getFragment().getWebview().setBackgroundColor(0);	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getFragment().getWebview().setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// The cast requires a QuranImageAboutActivity host; any other host throws
		// ClassCastException.
		QuranImageAboutActivity activity = (QuranImageAboutActivity) getFragment().getActivity();
		activity.getTvQuranTitle().setText(strText);
	}
	
}
