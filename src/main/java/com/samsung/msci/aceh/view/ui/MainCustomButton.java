/*
 * Subclasses Button without adding behaviour; each constructor passes its arguments straight to
 * the matching Button constructor, so it works from code and from layout XML.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MainCustomButton extends Button {

  public MainCustomButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MainCustomButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MainCustomButton(Context context) {
    super(context);
  }

}
