package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * Custom ScrollView which passes its scroll changes to a listener and can
 * move a header view up out of view and back in as the user scrolls.
 */
public class ObservableScrollView extends ScrollView {

	   private ScrollViewListener scrollViewListener = null;
	   
	   private View headerView;
	   
	   // positions of the header
		private int startY = 0;
		private int mHeight = 0;
		private int headerY = 0;
		
		/**
		 * Extra pixels the header may travel beyond its own height.
		 */
		private int DEFAULT_SIZE_HIDE = 66;

		// animation used to position the header
		private TranslateAnimation anim;
		private int[] echoLog = null;

	  public ObservableScrollView(Context context) {
	    super(context);
	  }

	  public ObservableScrollView(Context context, AttributeSet attrs,
	      int defStyle) {
	    super(context, attrs, defStyle);
	  }

	  public ObservableScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }

	  /**
	   * Set the header view for the ScrollView and measure how far it can be
	   * moved out of view.
	   * @param headerView
	   */
	  public void setHeaderView(View headerView) {
	    this.headerView = headerView;
	 // calculate the position for the hide
		// and show animation
		startY = headerView.getTop();
		headerY = startY;

		// calc the header height
		// and movement size
		headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Example: a 100px header can move up to 166px above startY.
		mHeight = headerView.getMeasuredHeight() + DEFAULT_SIZE_HIDE;
	  }
	  
	  /**
	   * Set a scroll view listener for the ScrollView. This allows us to listen
	   * for when the scroll changes
	   * @param scrollViewListener
	   */
	  public void setScrollViewListener(ScrollViewListener scrollViewListener) {
	    this.scrollViewListener = scrollViewListener;
	    // Clearing the log means the next onScroll is never treated as an echo.
	    echoLog = null; 
	  }
	  
	  /**
	   * This is nothing more than a hook to run the onScrollChanged code.
	   * It doesn't change anything, it doesn't use the values, it just
	   * accepts the params then passes them to the listener
	   */
	  @Override        
	  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
	    super.onScrollChanged(x, y, oldX, oldY);
	    if (scrollViewListener != null) {
	      scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
	    }
	  }
	  
	  /**
	   * Unlike onScrollChanged, this moves the header, by exactly the scrolled distance;
	   * setHeaderView must have been called first. Nothing in this class calls it.
	   */
	  public void onScroll(final int l, final int t, final int oldl, final int oldt) {
	     
	      
	       // only act when the vertical scroll has changed and the values are not repeated
	       if(t != oldt && !isAnEcho(l, t, oldl, oldt)){
	         
	         // new scroll up is positive; down is negative.   
	           int diffY = (oldt - t);
	         // Scrolling down 10px moves the header up 10px; the result is clamped to the range
	         // startY - mHeight through startY.
	         headerY = headerY + diffY;
	         
	         // check to see if the header has reached its max scroll up point or back down to the beginning
	         // e.g. it has moved off the screen or into the screen
	         if(headerY > startY){
	           // stop the scroll at the top
	           headerY = startY;
	           
	         } else if(headerY < startY -  mHeight){
	           // scroll at the height of the header
	           headerY = startY - mHeight;
	           
	         }
	                
	         // older versions use a zero-length TranslateAnimation,
	         // newer ones set the translation directly
	         if (Build.VERSION.SDK_INT <= 11) {
	           anim = new TranslateAnimation(0, 0, headerY - startY, headerY - startY);
	           anim.setFillAfter(true);
	           anim.setDuration(0);
	           headerView.startAnimation(anim);
	         } else {
	           headerView.setTranslationY(headerY - startY);
	         }                  
	       }        
	       
	     } 
	  
	  private boolean isAnEcho(final int l, final int t, final int oldl, final int oldt){
	    boolean isEcho = false; // innocent until proven guilty
	    
	    // check to see if the echo log has been initialised
	    if(echoLog == null){
	      // The first call only allocates the log, so it is never an echo and records its values
	      // below.
	      echoLog = new int[4];
	          
	    } else {
	      // check to see if the scroll values have echoed back
	      if(echoLog[0] == l && echoLog[1] == t && echoLog[2] == oldl && echoLog[3] == oldt){
	        isEcho = true;
	      }
	    }
	    
	    // now record the echo log for next time
	    if(!isEcho){
	      echoLog[0] = l;
	      echoLog[1] = t;
	      echoLog[2] = oldl;
	      echoLog[3] = oldt;
	    }
	     
	    return isEcho;
	  } 	  
}
