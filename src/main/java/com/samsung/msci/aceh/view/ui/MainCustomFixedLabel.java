/*
 * Subclasses TextView with only the context and context-plus-attributes constructors, each
 * forwarding to TextView with no added behaviour.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MainCustomFixedLabel extends TextView {

  public MainCustomFixedLabel(Context context) {
    super(context);
  }
  
  public MainCustomFixedLabel(Context context, AttributeSet attributeSet){
    super(context, attributeSet);
  }

}
