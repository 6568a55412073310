/*
 * ListView that slides a separate header view along with the list's scroll, hiding it as content
 * moves up and bringing it back as content moves down. setHeaderView records the header's resting
 * top and how far it may slide. The owner must call onScroll on each scroll, and resetHeaderPos
 * snaps the header back. The offset is clamped between the resting top and that top minus the
 * header height plus a fixed margin.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class CustomQuickReturnListView extends ListView {

    private TranslateAnimation anim;
    private View headerView;
    private int startY = 0;
    private int mHeight = 0;
    private int lastScrollY = 0;
    private int headerY = 0;
    private int prevPos = 0;
    /**
     * Extra distance, beyond the header's measured height, that the header may move up.
     */
    private int DEFAULT_SIZE_HIDE = 66;

    public CustomQuickReturnListView(Context context) {
        super(context);
    }

    public CustomQuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQuickReturnListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before onScroll or resetHeaderPos, which use headerView without a null check.
     * The header is measured with UNSPECIFIED specs to get its natural height; for example, a 100
     * px header gives a slide range of 166.
     */
    public void setHeaderView(View view) {
        headerView = view;
        headerY = startY = headerView.getTop();
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeight = headerView.getMeasuredHeight() + DEFAULT_SIZE_HIDE;
        prevPos = 0;
    }

    public void resetHeaderPos(){
        headerY = startY;
        prevPos = 0;
        // Older versions get a zero-duration, fill-after animation that pins the header at the
        // offset; newer ones set the translation directly.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            anim = new TranslateAnimation(0, 0, headerY, headerY);
            anim.setFillAfter(true);
            anim.setDuration(0);
            headerView.startAnimation(anim);
        } else {
            headerView.setTranslationY(headerY);
        }
    }

    public void onScroll() {
        int curPos = getFirstVisiblePosition();
        View v = getChildAt(0);
        // With no child rows there is nothing to measure, so the header stays where it is.
        if (v == null) {
            return;
        }
        int curScrollY = v.getTop();
        // diffY is how far the first child moved since the last call. When the first visible item
        // changes, the two tops belong to different rows, so the delta is dropped for that call.
        int diffY = curScrollY - lastScrollY;
        if (prevPos != curPos) {
            diffY = 0;
            prevPos = curPos;
        }
        headerY = headerY + diffY;
        // Example: with startY 0, mHeight 166 and headerY -150, a further move of -30 gives -180,
        // which is clamped to -166. Any value above 0 is clamped back to 0.
        if (headerY > startY) {
            headerY = startY;
        } else if (headerY < startY - mHeight) {
            headerY = startY - mHeight;
        }
        lastScrollY = curScrollY;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            anim = new TranslateAnimation(0, 0, headerY, headerY);
            anim.setFillAfter(true);
            anim.setDuration(0);
            headerView.startAnimation(anim);
        } else {
            headerView.setTranslationY(headerY);
        }
    }
}
