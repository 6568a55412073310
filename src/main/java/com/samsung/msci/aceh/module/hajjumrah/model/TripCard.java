/*
 * A card placed in a trip plan. It adds the owning subcategory id, a day order, a day label and a
 * marked flag to the base card, and mapCursor reads these from columns that follow the six base
 * columns.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.database.Cursor;
import android.util.Log;

public class TripCard extends HajjCard {

	public static final int MARKED_ON = 1;
	public static final int MARKED_OFF = 0;

    private int marked = MARKED_OFF;

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }
    private long subCategoryId = 0;
    private int dayOrder = 0;
    private String dayLabel = "";

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public int getDayOrder() {
        return dayOrder;
    }

    public void setDayOrder(int dayOrder) {
        this.dayOrder = dayOrder;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

	public static TripCard mapCursor(Cursor cursor) {
        // getCount counts all rows of the cursor, so null is returned only for an empty result;
        // otherwise the current row is read.
        if (cursor.getCount() == 0) return null;
        TripCard card = new TripCard();
        card.setTblId(cursor.getInt(0));
        card.setVariant(cursor.getString(1));
        card.setCardId(cursor.getString(2));
        card.setTitle(cursor.getString(3));
        card.setDetailUrl(cursor.getString(4));
        card.setStringContent(cursor.getString(5));

        // Columns 6, 7 and 8 hold the subcategory id, day order and marked flag, and the day label
        // comes from column 10, so the query must supply at least eleven columns.
        card.setSubCategoryId(cursor.getLong(6));
        card.setDayOrder(cursor.getInt(7));
        card.setMarked(cursor.getInt(8));
        card.setDayLabel(cursor.getString(10));
        Log.d("DEBUG", card.toString());
        return card;
	}

    @Override
    public String toString() {
        return "mapCursor: id:" + this.getCardId()
                    + " subcategoryId: " + this.getSubCategoryId()
                    + " day: " + this.getDayOrder()
                    + " marked: " + this.getMarked()
                    + " day label: " + this.getDayLabel();
    }

    @Override
	public int getCardType() {
		return TYPE_TRIP_CARD;
	}
}
