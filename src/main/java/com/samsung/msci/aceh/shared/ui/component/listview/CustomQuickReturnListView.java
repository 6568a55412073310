/*
 * A ListView that can be given a header view. setHeaderView records the header's top and measures
 * its natural height. It stores that height plus a fixed offset and resets the header scroll
 * state.
 */
package com.samsung.msci.aceh.shared.ui.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomQuickReturnListView extends ListView {

    private View headerView;
    private int headerTop = 0;
    private int quickReturnHeight = 0;
    private int scrollOffset = 0;
    private int previousHeaderTop = 0;
    private int headerScroll = 0;
    /**
     * Added to the header's measured height in setHeaderView.
     */
    private int quickReturnOffset = 66;

    public CustomQuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomQuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomQuickReturnListView(Context context) {
        super(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // getTop reflects the last layout pass and is 0 if the header has not been laid out yet.
        this.headerTop = headerView.getTop();

        // UNSPECIFIED in both directions lets the header report its natural size, whatever its
        // parent allows.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // For example, a header measuring 100 px gives a quickReturnHeight of 166.
        quickReturnHeight = headerView.getMeasuredHeight() + quickReturnOffset;
        previousHeaderTop = headerTop;
        headerScroll = 0;
    }
}
