/*
 * A ScrollView that slides a header view by the scroll distance, within the range given in
 * onScrollChanged's own comment. setHeaderView must run first: it records the header's top and
 * height and starts the translation at the top. Each scroll event after that updates
 * headerTranslation and applies it to the header.
 */
package com.samsung.msci.aceh.shared.ui.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomQuickReturnScrollView extends ScrollView {

    private View headerView;
    private int headerTop = 0;
    private int headerHeight = 0;
    /**
     * Always lies within [headerTop - headerHeight, headerTop] after any scroll that changes y.
     */
    private int headerTranslation = 0;

    public CustomQuickReturnScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomQuickReturnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQuickReturnScrollView(Context context) {
        super(context);
    }

    /**
     * deltaY is positive when scrolling up, and the header moves the scroll distance,
     * clamped to [headerTop - headerHeight, headerTop]. With top 0 and height 100, scrolling down
     * 60 px gives -60; another 60 gives -120, clamped to -100.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // A scroll that changes only x leaves the translation unchanged, but the line below still
        // reapplies it.
        if (oldY != y) {
            int deltaY = oldY - y;
            headerTranslation += deltaY;

            if (headerTranslation > headerTop) {
                headerTranslation = headerTop;
            } else if (headerTranslation < headerTop - headerHeight) {
                headerTranslation = headerTop - headerHeight;
            }
        }

        // This dereferences headerView, so any scroll before setHeaderView throws a
        // NullPointerException.
        headerView.setTranslationY(headerTranslation);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerTop = headerView.getTop();
        // Starting at headerTop means the header begins fully shown, at the upper end of the clamp
        // range.
        headerTranslation = headerTop;
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // This height sets the lower clamp bound. A height of 0 keeps the header fixed at
        // headerTop.
        headerHeight = headerView.getMeasuredHeight();
    }
}
