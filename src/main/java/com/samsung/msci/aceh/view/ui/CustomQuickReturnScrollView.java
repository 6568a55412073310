/*
 * Slides a header view against the scroll view's vertical scrolling, hiding it as content scrolls
 * down and revealing it as content scrolls back. setHeaderView records the header's rest top and
 * measured height. onScrollChanged then moves headerY by the scroll change, keeps it between
 * startY minus the height and startY, and applies it. The header must be set before any scroll
 * change arrives, because it is used without a null check.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomQuickReturnScrollView  extends ScrollView {
    private View headerView;
    private int startY = 0;
    private int mHeight = 0;
    private int headerY = 0;
    private TranslateAnimation anim;
    
    public CustomQuickReturnScrollView(Context context) {
        super(context);
    }
    
    public CustomQuickReturnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQuickReturnScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setHeaderView(View view){
        headerView = view;
        startY = headerView.getTop();
        headerY = startY;
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeight = headerView.getMeasuredHeight();
    }
    @Override 
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      if (oldt != t){
          // Scrolling down by 20 px (t grows) gives an offset of -20, moving the header 20 px up.
          int offset = oldt - t;
          headerY += offset;
          if( headerY > startY) {
              headerY = startY;
          } else if(headerY < (startY - mHeight)){
              headerY = startY - mHeight;
          }
      }
      if(Build.VERSION.SDK_INT <= 11){
          anim = new TranslateAnimation(0, 0, headerY, headerY);
          anim.setFillAfter(true);
          anim.setDuration(0);
          headerView.startAnimation(anim);
      } else {
          headerView.setTranslationY(headerY);
      }
      
    }
}
