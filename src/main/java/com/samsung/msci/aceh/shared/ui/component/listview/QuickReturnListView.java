package com.samsung.msci.aceh.shared.ui.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
     * Measures every item at the list's width and stores each item's offset from the top of the
     * list, and the total height.
     */
    public void computeScrollY() {
        listHeight = 0;
        itemScrollPositions = new int[getAdapter().getCount()];
        for (int i = 0; i < itemScrollPositions.length; i++) {
            View view = getAdapter().getView(i, null, this);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemScrollPositions[i] = listHeight;
            listHeight += view.getMeasuredHeight();
        }
        sizeReady = true;
    }

    /**
     * Needs at least one visible child; the item offsets are measured on the first call. An item
     * offset of 400 with its top at -25 gives 425.
     */
    public int getComputedScrollY() {
        int pos, nScrollY, nItemY;
        if (!sizeReady) {
            computeScrollY();
        }
        pos = getFirstVisiblePosition();
        nItemY = getChildAt(0).getTop();
        nScrollY = itemScrollPositions[pos] - nItemY;
        return nScrollY;
    }

    public int getListHeight() {
        return listHeight;
    }

}
