/*
 * Drives the Quran splash screen's lajnah content. It checks external storage for an already
 * extracted copy, otherwise builds a download URL, and reports either result to the splash handler
 * as a Message. It starts the download-and-unzip task and acts as both its download and zip
 * listener, forwarding start, finish and error events to the handler by message code. It clears
 * the temp folder after each unzip outcome and reads a decrypted file for the web view. Every
 * result goes through the handler held in mHandler, so that handler must be set before any of
 * these run.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.DownloadFileOther;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.ReadFileUtility;
import com.samsung.msci.aceh.module.quran.view.QuranSplashActivity;
import com.samsung.msci.aceh.module.quran.view.QuranSplashHandler;

import java.io.File;
import java.io.IOException;

public class QuranSplashController implements DownloadFileOther.DownloadFileListener, DownloadFileOther.ZipListener {
	private QuranSplashActivity mActivity;
	private QuranSplashHandler mHandler;
	private DownloadFileOther taskDownloadFile=null;
	
	public QuranSplashController(QuranSplashActivity activity,Handler handler) {
		
		setmActivity(activity);
		// Only a QuranSplashHandler is stored, so callers must pass one, because each result below
		// is sent through getmHandler().
		if(handler instanceof QuranSplashHandler)
			setmHandler((QuranSplashHandler)handler);		
	}
	
	public void initData(QuranSplashActivity activity, String menu){
		Logger.ilog("initData() QuranSplashController", this);
		
		// Always checks the lajnah content, whatever menu is passed.
		validatePathOther("lajnah");
	}
	
	public void validatePathOther(String menu){
		// Without mounted external storage nothing is sent to the handler.
		if(isExternalStorageAvailable()) {
			String dNat = Factory.getInstance().getCountryCode(getmActivity());
			File temp = null;
			if("lajnah".equals(menu)) {
				String dLang = Factory.getInstance().getCurrentLanguageFromOpenAPI(getmActivity());
				// The local folder is <storage>/Salaam/.quran/lajnah/<upper-cased
				// country>/<language>; for example, country id and language en give
				// .../lajnah/ID/en.
				String str = CommonUtility.getStoragePath(getmActivity())+"/Salaam/.quran/"+String.format("lajnah/%s/%s", dNat.toUpperCase(), dLang);
				temp = getFile(str);
			}
			
			// For lajnah the template is filled with width 1080, country ID and the current
			// language, so language en gives base + quran-info/lajnah/1080/ID/en.zip. Any other
			// menu leaves an empty URL and a null folder.
			String zipDownloadURL = constructURLDownloadOther("lajnah".equals(menu) ? CommonUtility.getBaseURL(getmActivity())+"quran-info/lajnah/%s/%s/%s.zip" : "","1080");
			
			// an already extracted file is used instead of downloading
			boolean isExists = false; 
			// A missing or non-directory folder lists as null and counts as 0, so the download URL
			// is kept.
			int tempSize = (temp == null || temp.listFiles() == null) ? 0 : temp.listFiles().length;
			if( tempSize > 0 ) {
				// The first listed entry replaces the URL. File.listFiles gives no order
				// guarantee, so the folder is expected to hold a single extracted file.
				zipDownloadURL = temp.listFiles()[0].getPath();
				isExists = true;
			}
			
			// Message 1 carries arg1 = 1 when a local file is used and 0 for a URL to download,
			// arg2 fixed at 1, and the path or URL in obj.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = isExists ? 1 : 0;
			msg.arg2 = 1;
			msg.obj = zipDownloadURL;
			getmHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Fills the three %s slots in order: the width, the fixed code ID, then the current language.
	 */
	private String constructURLDownloadOther(String str, String width) {
		String dLang = Factory.getInstance().getCurrentLanguageFromOpenAPI(getmActivity());
		return String.format(str, width, "id".toUpperCase(), dLang);
	}

	public File getFile(String path) {
		return new File(path);
	}

	
	/**
	 * True only for MEDIA_MOUNTED; read-only or removed storage gives false.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Creates the task with this controller as both its download and its zip listener, so the
	 * callbacks below receive its events; the task is kept in taskDownloadFile.
	 */
	public void initDownloadUnzipFileOther(DownloadModel[] downloadWithModels, String path) {
		taskDownloadFile = Factory.getInstance().createDownloadFileOther(getmActivity(), downloadWithModels, this, this, path, true, true);
		taskDownloadFile.executeAsyncTask();
	}

	public QuranSplashActivity getmActivity() {
		return mActivity;
	}

	public void setmActivity(QuranSplashActivity mActivity) {
		this.mActivity = mActivity;
	}

	public QuranSplashHandler getmHandler() {
		return mHandler;
	}

	public void setmHandler(QuranSplashHandler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Decrypts the file at path and sends its text as message 333. Its arg1 is MENU_LAJNAH when
	 * the path contains lajnah and 0 otherwise.
	 */
	public void initDataAboutWebView(String path) {
		
		ReadFileUtility read = Factory.getInstance().createReadFileUtility();
		int menu = 0;
		if(path.contains("lajnah"))
			menu = QuranSplashActivity.MENU_LAJNAH;
		
		// On IOException the handler gets message 3 with the error text.
		try {
			String data = read.decryptFileToString(path);
			Message msg = new Message();
			msg.what = 333;
			msg.obj = data;
			msg.arg1 = menu;
			getmHandler().sendMessage(msg);
			
		} catch (IOException e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = e.getMessage();
			getmHandler().sendMessage(msg);
		}
	}
	
	/**
	 * OTHER - LAJNAH, TAJWID, DSB
	 */
	@Override
	public void onStartDownloadOther() {
		Log.d("QURAN","## onStartDownloadOther");
		Message msg = new Message();
		// Code 32 tells the handler the download has begun.
		msg.what = 32;
		getmHandler().sendMessage(msg);
	}

	@Override
	public void onProgressDownloadOther(int progress) {
		
	}

	@Override
	public void onFinishDownloadOther( String urlDown, String pathZipFile) {
		Log.d("QURAN","## onFinishDownloadOther");
	}

	@Override
	public void onStartUnzipOther() {
		Log.d("QURAN","## onStartUnzipOther");
	}

	@Override
	public void onErrorOther(String error) {
		Log.d("QURAN","## onErrorOther: "+error);
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error;
		getmHandler().sendMessage(msg);
	}

	@Override
	public void getFileNameOther(String fileName) {
		
	}

	@Override
	public void onFinishUnzipOther(String pathZipFile, String pathFolderUnzip) {
		Log.d("QURAN","## onFinishUnzipOther");
		// The temp folder is cleared before the handler hears of success, as it is on unzip
		// failure below.
		deleteAllTempFile();
		
		Message msg = new Message();
		// Code 33 passes the zip path to the handler; the extracted folder path is not forwarded.
		msg.what = 33;
		msg.obj = pathZipFile;
		getmHandler().sendMessage(msg);
	}

	@Override
	public void onErrorUnzipOther(String error, String orginPath,
			String extractPath) {
		deleteAllTempFile();
		
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error;
		getmHandler().sendMessage(msg);
		
	}
	
	

	/**
	 * Removes the whole <storage>/Salaam/.quran/temp folder, including the folder itself.
	 */
	public void deleteAllTempFile() {
		deleteTempFile(getFile(CommonUtility.getStoragePath(getmActivity())+"/Salaam/.quran/temp"));
	}

	/**
	 * Delete temporary files recursively, then the given directory itself.
	 */
	public boolean deleteTempFile(File file) {
		boolean deletionResult = true;

		// A missing path or a plain file lists as null and is reported as deleted without anything
		// being removed.
		if( file.listFiles() == null ) return true;

		for (File children : file.listFiles()) {
			if (children.isDirectory()) {
				// A failure inside a subfolder is only logged by the recursive call; its result is
				// not used here.
				deleteTempFile(children);
			} else if (children.delete()) {
				Log.d(QuranSplashController.class.getSimpleName(), "Deletion succeed.");
			} else {
				Log.e(QuranSplashController.class.getSimpleName(), "Deletion failed.");
			}
		}
		
		// The result only tells whether this directory was removed, which fails if any child
		// remained.
		deletionResult = file.delete();		

		return deletionResult;
	}
}
