/*
 * A LinearLayout that switches between shown and hidden with a 100 ms vertical scale animation on
 * each call to collapse(), tracking which way to go in a single flag.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class CollapsibleView extends LinearLayout {

	/**
	 * Becomes true when collapse() animates the view open; it starts false, so the first call
	 * shows the view.
	 */
	private boolean collapsed = false;
	private ScaleAnimation anim;

	public CollapsibleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CollapsibleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollapsibleView(Context context) {
		super(context);
	}

	public void collapse() {
		if (!collapsed) {
			collapsed = true;
			setVisibility(View.VISIBLE);
			// Scales the height from 0 to full; fillAfter keeps the final frame once the animation
			// ends.
			anim = new ScaleAnimation(1f, 1f, 0f, 1f);
			anim.setFillAfter(true);
			anim.setDuration(100);
			startAnimation(anim);
		} else {
			collapsed = false;
			anim = new ScaleAnimation(1f, 1f, 1f, 0f);
			anim.setFillAfter(true);
			anim.setDuration(100);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is set to GONE only after the shrink ends, so the animation stays
					// visible while it runs.
					setVisibility(View.GONE);
				}
			});
			startAnimation(anim);
		}

	}

}
