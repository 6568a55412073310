package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a content view and rebinds it when reused.
 */
public interface ViewContainer {
    // Creates the view, attaches it to content and returns it.
    View createView(Context context, ViewGroup content);

    // Called if the view was reused and now needs to be initialized again.
    void reinitView(View content);
}
