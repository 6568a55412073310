package com.samsung.msci.aceh.view.ui;

import androidx.viewpager.widget.ViewPager;

/**
 * Extends OnPageChangeListener so the bound ViewPager can report page changes to the indicator
 * directly.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{
  /**
   * Bind the indicator to a ViewPager.
   */
  void setViewPager(ViewPager view);

  /**
   * Bind the indicator to a ViewPager.
   */
  void setViewPager(ViewPager view, int initialPosition);
  
  /**
   * Set the current page of both the ViewPager and indicator.
   */
  void setCurrentItem(int item);

  /**
   * Set a page change listener which will receive forwarded events.
   */
  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  /**
   * Notify the indicator that the fragment list has changed.
   */
  void notifyDataSetChanged();
}
