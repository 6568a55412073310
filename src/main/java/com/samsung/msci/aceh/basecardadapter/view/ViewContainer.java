package com.samsung.msci.aceh.basecardadapter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One piece of a card's view, created once and reinitialized when its view is reused.
 */
public interface ViewContainer {

    /**
     * Create/inflate the view if necessary.
     *
     * @param context
     * @return
     */
    public View createView(Context context, ViewGroup root);

    /**
     * Called when a ready-to-use view is requested from recycler.
     *
     * @param view
     */
    public void reinitView(View view);
}
