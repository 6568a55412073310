/*
 * Wraps a Cursor so that one chosen row is hidden: the count drops by one, and positions at or
 * after the blocked row map one row further on the underlying cursor.
 */
package com.samsung.msci.aceh.view.ui;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

public class CardCursorWrapper extends CursorWrapper {
    private Cursor cursor;
    /**
     * -1 means no row is hidden; any other value is a position in the underlying cursor.
     */
    private int blockPosition = -1;

    public CardCursorWrapper(Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
    }

    public void blockRow(int i) {
        blockPosition = i;
    }

    @Override
    public int getCount() {
        if (cursor == null) return super.getCount();
        return cursor.getCount() - (blockPosition == -1 ? 0 : 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        Log.e("BIMA", "moveToPosition:" + position);
        if (position >= getCount()) return false;

        if (blockPosition == -1) {
            return super.moveToPosition(position);
        } else {
            // For example, with 5 rows and blockRow(2), getCount is 4. Positions 0 and 1 map to
            // themselves, 2 maps to 3 and 3 maps to 4, and position 4 returns false.
            if (position < blockPosition) {
                Log.e("BIMA", "position ok:" + position);
                return super.moveToPosition(position);
            } else {
                Log.e("BIMA", "position nok:" + position);
                return super.moveToPosition(position + 1);
            }
        }

    }
}
