/*
 * A ScrollView that reports each scroll change to an optional ScrollViewListener and offers
 * moveHeader, which slides a registered header within a fixed range. onScrollChanged does not move
 * the header itself; a caller passes moveHeader the four scroll values. setHeaderView records the
 * header's top and range, and isSameScroll lets an identical repeated call move the header only
 * once.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import scroll.ScrollViewListener;

public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;
    private View headerView;
    private int headerTop = 0;
    private int headerRange = 0;
    private int headerTranslation = 0;
    private int headerPadding = 66;
    private int[] lastScroll = null;

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }
    
    /**
     * Returns true only when all four values equal the ones stored last; otherwise it stores the
     * new values. The first call after lastScroll is null allocates the array and returns false.
     */
    private boolean isSameScroll(int l, int t, int oldl, int oldt){
    	boolean result = false;
    	if(lastScroll == null){
    		lastScroll = new int[4];
    	}else{
    		if(lastScroll[0] == l &&
    				lastScroll[1] == t &&
    				lastScroll[2] == oldl &&
    				lastScroll[3] == oldt){
    			result = true;
    		}
    	}
    	if(!result){
    		lastScroll[0] = l;
    		lastScroll[1] = t;
    		lastScroll[2] = oldl;
    		lastScroll[3] = oldt;
    	}
    	return result;
     }

    public void moveHeader(int l, int t, int oldl, int oldt) {
        int scrollY =  t;
        int oldScrollY = oldt;

        if (oldScrollY != scrollY && !isSameScroll(l, t, oldl, oldt)) {
            int deltaY = oldScrollY - scrollY;
            headerTranslation += deltaY;
            // Example: headerTop 40 and measured height 100 give a range of 166. Translation
            // starts at 40, and scrolling down 200 gives -160, which is clamped to -126. The
            // header is then translated by -166, the whole range.
            if (headerTranslation > this.headerTop) {
                headerTranslation = this.headerTop;
            } else if (headerTranslation < this.headerTop - this.headerRange) {
                headerTranslation = this.headerTop - this.headerRange;
            }
            
            headerView.setTranslationY(headerTranslation - headerTop);
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setHeaderView(View headerView) {

        this.headerView = headerView;
        this.headerTranslation = this.headerTop = headerView.getTop() ;
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.headerRange = headerView.getMeasuredHeight() + headerPadding;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
        // Resetting lastScroll makes the next moveHeader call count as new even if its values
        // match the last ones.
        this.lastScroll = null;
    }
}
