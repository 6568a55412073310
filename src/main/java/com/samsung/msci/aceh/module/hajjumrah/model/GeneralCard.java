/*
 * A card model that adds a sort position and a marked flag to the base card, and that can be built
 * from a database row.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.database.Cursor;

public class GeneralCard extends HajjCard {

	public static final int MARKED_ON = 1;
	public static final int MARKED_OFF = 0;

	private int marked = 0;
	private int cardOrder;

	public int getMarked() {
		return marked;
	}

	public void setMarked(int marked) {
		this.marked = marked;
	}

	public int getCardOrder() {
		return cardOrder;
	}

	public void setCardOrder(int cardOrder) {
		this.cardOrder = cardOrder;
	}

	/**
	 * Reads the current row by position. Columns 0 to 5 follow the base card layout and column 6
	 * holds the card order. Marked is not read, so it stays at MARKED_OFF.
	 */
	public static GeneralCard mapCursor(Cursor cursor) {
		GeneralCard card = new GeneralCard();
		card.setTblId(cursor.getInt(0));
		card.setVariant(cursor.getString(1));
		card.setCardId(cursor.getString(2));
		card.setTitle(cursor.getString(3));
		card.setDetailUrl(cursor.getString(4));
		card.setStringContent(cursor.getString(5));
		card.setCardOrder(cursor.getInt(6));

		return card;
	}

	@Override
	public int getCardType() {
		return TYPE_GENERAL_CARD;
	}
}
