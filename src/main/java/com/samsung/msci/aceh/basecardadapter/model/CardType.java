/*
 * Declares hooks that bind behaviour to a view and adjust layout for a position and size.
 */
package com.samsung.msci.aceh.basecardadapter.model;

import android.content.Context;
import android.view.View;

public interface CardType {
    public void initBehaviour(Context context, View view);

    public void adjustLayout(int position, int width, int height);
}
