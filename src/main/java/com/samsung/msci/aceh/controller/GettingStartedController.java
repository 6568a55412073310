/*
 * Holds the getting-started fragment and its Handler. It writes the screen width and height into
 * the fragment and forwards UI setup requests as Messages carrying a UIRes: code 0 for visibility,
 * 1 for click handling, 2 for images. Each forwarding method first checks that the fragment
 * exists, then sends only while the fragment reports it is inside onCreateView; otherwise the
 * request is logged and dropped.
 */
package com.samsung.msci.aceh.controller;

import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.samsung.msci.aceh.model.UIRes;
import com.samsung.msci.aceh.view.GettingStartedFragment;

public class GettingStartedController {
	private Handler mHandler;
	private GettingStartedFragment mFragment;
	
	public GettingStartedController(Handler mHandler, GettingStartedFragment mFragment) {
		super();
		this.setmFragment(mFragment);
		this.setmHandler(mHandler);
	}
	/**
	 * @param mHandler the mHandler to set
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	/**
	 * @param mFragment the mFragment to set
	 */
	public void setmFragment(GettingStartedFragment mFragment) {
		this.mFragment = mFragment;
	}
	/**
	 * @return the mFragment
	 */
	public GettingStartedFragment getmFragment() {
		return mFragment;
	}
	/**
	 * @return the mHandler
	 */
	public Handler getmHandler() {
		return mHandler;
	}
	
	/**
	 * Both the fragment and its activity are needed to reach the window manager. If either is
	 * null, the method logs and leaves the size unset.
	 */
	public void fillHeightAndWidth(){
		if(mFragment==null || mFragment.getActivity()==null){
			Log.e("GettingStartedCtrl", "FillHeightAndWidth: mFragment or mFragment.getActivity is null");
			return ;
		}
		// Below API level 13 the size is read from DisplayMetrics, and from that level on through
		// Display.getSize. Either way the pixel dimensions of the default display go to the
		// fragment.
		if(Build.VERSION.SDK_INT<13){
			DisplayMetrics displaymetrics = new DisplayMetrics();
			mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			mFragment.setHeight(displaymetrics.heightPixels);
			mFragment.setWidth(displaymetrics.widthPixels);
		}
		else {
			Display display = mFragment.getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			mFragment.setWidth(size.x);
			mFragment.setHeight(size.y);
		}
	}
	
	public void setVisibleUI(UIRes uiRes){
		if(mFragment == null){
			Log.e("GettingStartedCtrl", "SetVisibleUI: mFragment is null");
			return ;
		}
		// The message is queued only during the fragment's onCreateView, so its handler processes
		// the UIRes after that view setup. Calls made at other times do nothing beyond a debug
		// log.
		if(mFragment.isInOnCreateView()){
			Message msg = new Message();
			msg.what = 0;
			msg.obj = uiRes;
			this.getmHandler().sendMessage(msg);
		}
		else{
			Log.d("DEBUG", "This method must be called within onCreateView's GettingStartedFragment");
		}
	}
	
	public void setOnClickUI(UIRes uiRes){
		if(mFragment == null){
			Log.e("GettingStartedCtrl", "SetOnClickUI: mFragment is null");
			return ;
		}
		if(mFragment.isInOnCreateView()){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = uiRes;
			this.getmHandler().sendMessage(msg);
		}
		else{
			Log.d("DEBUG", "This method must be called within onCreateView's GettingStartedFragment");
		}
	}
	
	/**
	 * Unlike the two methods above, this one goes through the getters, but it follows the same
	 * null check and onCreateView rule before sending message 2.
	 */
	public void setImage(UIRes uiRes) {
		if(this.getmFragment() == null){
			Log.e("GettingStartedCtrl", "SetImage: mFragment is null");
			return ;
		}
		if(this.getmFragment().isInOnCreateView()){
			Message msg = new Message();
			msg.what = 2;
			msg.obj = uiRes;
			this.getmHandler().sendMessage(msg);
		}
		else{
			Log.d("DEBUG", "This method must be called within onCreateView's GettingStartedFragment");
		}
		
	}
	
	/**
	 * The number of getting-started pages is fixed at 2.
	 */
	public int getMaxPages(){
		return 2;
	}
	
	
	
}
