package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView that passes scroll changes to a listener and can move a header by the scroll
 * distance, within fixed bounds.
 */
public class ObservableScrollView extends ScrollView {
	
	private ScrollViewListener scrollViewListener = null;
	private int startY =0;
	private View headerView;
	private TranslateAnimation anim;
	private int mHeight=0;
	private int headerY =0;
	private int DEFAULT_SIZE_HIDE = 40;
	
	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Sets the view that is moved out of sight and back as the ScrollView scrolls
	 * @param headerView
	 * 
	 */
	public void setHeaderView(View headerView){
		this.headerView = headerView;
		// getTop gives the resting position, so the header should already be laid out when this is
		// called.
		headerY = startY = headerView.getTop();
		headerView.measure(MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
		// Natural height plus 40. For a 120 px header, mHeight is 160, so headerY stays between
		// startY - 160 and startY.
		mHeight = headerView.getMeasuredHeight() + DEFAULT_SIZE_HIDE;
	}
	public void setScrollViewListener(ScrollViewListener listener){
		this.scrollViewListener = listener;
		// Clears the echo record so the next scroll is never taken as a repeat.
		echoLog = null;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}
	/**
	 * Not called by onScrollChanged; the listener has to call it. setHeaderView must come first.
	 * dy = oldt - t, so scrolling down by 30 moves the header up by 30.
	 */
	public void onScroll(int l, int t, int oldl, int oldt){
		int dy = oldt - t;
		if(dy != 0 && !isAnEcho(l, t, oldl, oldt)){
			headerY += dy;
			if(headerY >startY){
				headerY = startY;
			}else if(headerY < (startY - mHeight)){
				headerY = startY - mHeight;
			}
			// On old releases a zero-length animation with fillAfter holds the header at its new
			// position.
			if(Build.VERSION.SDK_INT <= 11){
				anim = new TranslateAnimation(0, 0, headerY - startY, headerY - startY);
				anim.setFillAfter(true);
				anim.setDuration(0);
				headerView.startAnimation(anim);
			}else {
				headerView.setTranslationY(headerY - startY);
			}
		}
	}
	private int[] echoLog = null;
	/**
	 * Returns true when the values equal the last recorded ones; the record is reset by setScrollViewListener
	 * 
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 * @return
	 */
	private boolean isAnEcho(int l, int t, int oldl, int oldt){
		boolean isEcho = false;
		if(echoLog == null){
			echoLog = new int[4]; // number of parameters in onScroll(int l, int t, int oldl, int oldt)
		}else if(echoLog[0] == l
				&& echoLog[1] == t
				&& echoLog[2] ==oldl
				&& echoLog[3] == oldt){
			isEcho = true;
		}
		if(!isEcho){
			echoLog[0] = l;
			echoLog[1] = t;
			echoLog[2] = oldl;
			echoLog[3] = oldt;
		}
		return isEcho;
	}
}
