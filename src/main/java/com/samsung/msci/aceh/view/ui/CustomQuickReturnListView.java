/*
 * Moves a separate header view up and down in step with list scrolling, so it slides out of sight
 * as content scrolls up and comes back as it scrolls down. setHeaderView must be called first,
 * because it records the header's rest position and range and every later method uses the header.
 * The owner then calls onScroll on each scroll event and resetHeaderPos to return the header to
 * rest. headerY is the shared state, kept between startY minus mHeight and startY.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class CustomQuickReturnListView extends ListView {
    private View headerView;
    private int startY = 0;
    private int mHeight = 0;
    private int lastScrollY = 0;
    private int headerY = 0;
    private int prevPos = 0;
    private TranslateAnimation anim;
    /**
     * Extra pixels added to the header's measured height, so the header can slide 66 past its own
     * height.
     */
    private int DEFAULT_SIZE_HIDE = 66;


    public CustomQuickReturnListView(Context context) {
        super(context);
    }

    public CustomQuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View view){
        headerView = view;
        startY = headerView.getTop();
        headerY = startY;
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeight = headerView.getMeasuredHeight() + DEFAULT_SIZE_HIDE;
        prevPos = 0;
    }

    public void resetHeaderPos(){
        headerY = startY;
        prevPos = 0;
        if(Build.VERSION.SDK_INT <= 11){
            anim = new TranslateAnimation(0, 0, headerY, headerY);
            anim.setFillAfter(true);
            anim.setDuration(0);
            headerView.startAnimation(anim);
        } else {
            headerView.setTranslationY(headerY);
        }
    }

    public void onScroll() {
        int mCurrentFirstVisibleItem = getFirstVisiblePosition();

        // Get Y Distance
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int newScrollY = firstChild.getTop();

        int totalScroll = newScrollY - lastScrollY;
        int offset = totalScroll;
        // When the first visible item changes, the measured top belongs to a different child, so
        // this call's difference is dropped and only lastScrollY is updated.
        if (prevPos != mCurrentFirstVisibleItem) {
            prevPos = mCurrentFirstVisibleItem;
            offset = 0;
        }
        // Example: with startY 0 and mHeight 166, the first child's top going from 0 to -30 gives
        // headerY -30; further scrolling stops it at -166.
        headerY += offset;
        if (headerY > startY){
            headerY = startY;
        } else if(headerY < (startY - mHeight)){
            headerY = startY - mHeight;
        }
        lastScrollY = newScrollY;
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
