package com.samsung.msci.aceh.basecardadapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissListViewTouchListener;

/**
 * Swipe-to-dismiss for card lists whose rows are not clickable themselves: besides the swipe, each
 * touch of a gesture is handed to the clickable view (title, text, image) under the finger, which
 * decides from the gesture whether it was a click.
 */
public class CustomSwipeDismissAdapter<T extends BaseAdapter> extends SwipeDismissAdapter {

    public CustomSwipeDismissAdapter(T baseAdapter, OnDismissCallback callback) {
        super(baseAdapter, callback);
    }

    @Override
    protected SwipeDismissListViewTouchListener createListViewTouchListener(final AbsListView listView) {
        return new SwipeDismissListViewTouchListener(listView, mOnDismissCallback, mSwipeOnScrollListener) {
            private View touched;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touched = clickableAt(listView, event.getX(), event.getY());
                }
                boolean handled = super.onTouch(view, event);
                if (touched instanceof ClickableView) {
                    ((ClickableView) touched).handleClick(event);
                } else if (touched instanceof com.samsung.msci.aceh.view.ui.ClickableView) {
                    ((com.samsung.msci.aceh.view.ui.ClickableView) touched).handleClick(event);
                }
                return handled;
            }
        };
    }

    /** The innermost clickable view at x, y (coordinates in the parent), or null. */
    private static View clickableAt(ViewGroup parent, float x, float y) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || x < child.getLeft() || x >= child.getRight()
                    || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            if (child instanceof ViewGroup) {
                View inner = clickableAt((ViewGroup) child, x - child.getLeft() + child.getScrollX(),
                        y - child.getTop() + child.getScrollY());
                if (inner != null) {
                    return inner;
                }
            }
            if (child instanceof ClickableView || child instanceof com.samsung.msci.aceh.view.ui.ClickableView) {
                return child;
            }
        }
        return null;
    }
}
