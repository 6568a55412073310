package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView that slides a header view with the scroll, keeping it between its start position and
 * one header height above it.
 */
public class CustomQuickReturnScrollView extends ScrollView
{
	private View headerView;

	// positions of the header
	private int startY = 0;
	private int mHeight = 0;
	private int headerY = 0;

	// animation used to position the header
	private TranslateAnimation anim;

	public CustomQuickReturnScrollView(final Context context)
	{
		super(context);
	}

	public CustomQuickReturnScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomQuickReturnScrollView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Set the header view to be controlled like the Quick Return
	 */
	public void setHeaderView(View v)
	{
		headerView = v;

		// calculate the position for the hide
		// and show animation
		startY = v.getTop();
		headerY = startY;

		// calc the header height
		// and movement size
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = v.getMeasuredHeight();
	}

	/**
	 * Moves the header view along with the scroll: scrolling down pushes the
	 * header up out of view, scrolling up brings it back, limited to its
	 * start position and its height.
	 */
	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
	{
		// setHeaderView must have been called before the first scroll event, since every call
		// reaches the translation code below.
		super.onScrollChanged(l, t, oldl, oldt);

		// only act when the vertical scroll has changed
		if (t != oldt)
		{

			// new scroll up is positive; down is negative.
			int diffY = (oldt - t);
			// the header moves by the scrolled distance
			headerY += diffY;

			// check to see if the header has reached its max scroll up point or
			// back down to the beginning
			// e.g. it has moved off the screen or into the screen
			if (headerY > startY)
			{
				// stop the scroll at the top
				headerY = startY;

			} else if (headerY < startY - mHeight)
			{
				// scroll at the height of the header
				headerY = startY - mHeight;
			}
		}

		// older versions use a zero-length TranslateAnimation,
		// newer ones set the translation directly
		if (Build.VERSION.SDK_INT <= 11)
		{
			anim = new TranslateAnimation(0, 0, headerY, headerY);
			anim.setFillAfter(true);
			anim.setDuration(0);
			headerView.startAnimation(anim);
		} else
		{
			headerView.setTranslationY(headerY);
		}
	}
}
