package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.view.View;

/**
 * One action on a card. CardComposer creates one for each known action key and calls adjustLayout
 * only when a card has two or more.
 */
public interface CardType {

	/**
	 * Init card behavior according to definition in card content.
	 */
	public void initBehaviour(Context context, View parent);
	
	/**
	 * Card display is rotated, then need to adjust position
	 * of the view.
	 * @param order Order of view
	 * @param total Total of view
	 */
	public void adjustLayout(int order, int total);

}
