/*
 * ListView whose header slides with scrolling: setHeaderView records the header's start position
 * and a slide range of its measured height plus DEFAULT_SIZE_HIDE. Each onScroll call adds the
 * change in the first child's top to the header offset, clamped between the start and start minus
 * that range, and applies it as a translation. onScroll is not hooked to any scroll listener here,
 * so the owner must call it, and only after setHeaderView.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class CustomQuickReturnListView extends ListView {

	private View headerView;
	private TranslateAnimation anim;
	private int startY = 0;
	private int mHeight = 0;
	private int lastScrollY = 0;
	private int headerY = 0;
	private int prevPos = 0;
	
	/**
	 * Added to the header's height, so the header can slide this much further up than its own
	 * size.
	 */
	private int DEFAULT_SIZE_HIDE = 66;

	public CustomQuickReturnListView(Context context) {
		super(context);
	}

	public CustomQuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomQuickReturnListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeaderView(View view) {
		headerView = view;
		// Reads getTop at call time, so the header should be laid out before this is called.
		startY = headerView.getTop();
		headerY = startY;
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// For example, a header measured at 100 and starting at 0 may move between 0 and -166.
		mHeight = headerView.getMeasuredHeight() + DEFAULT_SIZE_HIDE;
		prevPos = 0;
	}

	public void resetHeaderPos() {
		headerY = startY;
		prevPos = 0;
		if (Build.VERSION.SDK_INT <= 11) {
			anim = new TranslateAnimation(0, 0, headerY, headerY);
			anim.setFillAfter(true);
			anim.setDuration(0);
			headerView.startAnimation(anim);
		} else {
			headerView.setTranslationY(headerY);
		}
	}

	public void onScroll() {
		int pos = getFirstVisiblePosition();
		View v = getChildAt(0);

		if (v == null) {
			return;
		}

		int paddingTop = v.getTop();
		int diff = paddingTop - lastScrollY;
		// A new first visible row means child 0 is another view whose top cannot be compared with
		// lastScrollY, so that step moves nothing.
		if (prevPos != pos) {
			prevPos = pos;
			diff = 0;
		}
		headerY += diff;
		// For example, with startY 0 and mHeight 166, a headerY of -200 is clamped to -166 and a
		// headerY of 10 to 0.
		if (headerY > startY) {
			headerY = startY;
		} else if (headerY < (startY - mHeight)) {
			headerY = startY - mHeight;
		}

		lastScrollY = paddingTop;
		
		// On SDK 11 and below, a zero-length TranslateAnimation with fillAfter holds the offset in
		// place of setTranslationY.
		if (Build.VERSION.SDK_INT <= 11) {
			anim = new TranslateAnimation(0, 0, headerY, headerY);
			anim.setFillAfter(true);
			anim.setDuration(0);
			headerView.startAnimation(anim);
		} else {
			headerView.setTranslationY(headerY);
		}

	}
}
