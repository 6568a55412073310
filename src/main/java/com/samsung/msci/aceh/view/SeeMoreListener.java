/*
 * Callback asking to show every favorite category inside the given layout.
 */
package com.samsung.msci.aceh.view;

import android.widget.LinearLayout;

public interface SeeMoreListener {
    void onShowAllFavoriteCategory(LinearLayout blockToChange);
}
