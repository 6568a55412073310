/*
 * Makes a ScrollView slide a registered header by the scrolled distance. The header moves between
 * its laid-out top and a position one header height above it. setPrayerTimeHeaderView records the
 * header, its top and its natural height, and onScrollChanged then updates translationY on every
 * callback. The header must be registered before the first scroll callback, because
 * onScrollChanged uses it without a check.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomQuickReturnScrollView extends ScrollView{
	private View prayerTimeHeader;
	private int headerTop = 0;
    private int headerHeight = 0;
    private int translationY = 0;

	  
	public CustomQuickReturnScrollView(Context context) {
		super(context);
	}
		 
		 
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);
	     
	    int scrollY = t;
	    int oldScrollY = oldt;
	    
	    if(oldScrollY != scrollY) {
            int deltaY = oldScrollY - scrollY;
            // The header moves the scroll distance. Scrolling down 10 px gives deltaY -10
            // and shifts the header up 10 px.
            translationY += deltaY;
             
            // Example with headerTop 0 and headerHeight 120: scrolling down 50 gives -50, another
            // 100 would give -150 and is clamped to -120, and scrolling up 30 then gives -90.
            if(translationY > this.headerTop) {
                translationY = this.headerTop;
            } else if(translationY < this.headerTop - this.headerHeight) {
                translationY = this.headerTop - this.headerHeight;
            }
             
            
        }
	    prayerTimeHeader.setTranslationY(translationY);
	}
	
	
	public void setPrayerTimeHeaderView(View headerView) {
        this.prayerTimeHeader = headerView;
        this.translationY = this.headerTop = headerView.getTop();
        // Measuring with UNSPECIFIED specs yields the header's natural height, whatever size its
        // parent offers.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.headerHeight = headerView.getMeasuredHeight();
    }

	
    public CustomQuickReturnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CustomQuickReturnScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
