package com.samsung.msci.aceh.shared.ui.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QuickReturnListView extends ListView {

    private int listHeight;
    private int[] itemScrollPositions;
    private boolean sizeReady = false;

    public QuickReturnListView(Context context) {
        super(context);
    }

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs at least one visible child and an itemScrollPositions entry for the first visible
     * position. An item offset of 400 with its top at -25 gives 425.
     */
    public int getComputedScrollY() {
        int pos, nScrollY, nItemY;
        pos = getFirstVisiblePosition();
        nItemY = getChildAt(0).getTop();
        nScrollY = itemScrollPositions[pos] - nItemY;
        return nScrollY;
    }

    public int getListHeight() {
        return listHeight;
    }

}
