/*
 * Cursor wrapper that hides at most one row: the count drops by one, and positions at or past the
 * hidden row move one further down the wrapped cursor. For example, with five rows and row 2
 * blocked, getCount is 4 and position 2 reads row 3.
 */
package com.samsung.msci.aceh.basecardadapter;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper that can hide a single row from its consumers.
 */
public class CardCursorWrapper extends CursorWrapper {

    private Cursor cursor;
    /**
     * -1 means no row is hidden; blockRow replaces any earlier value.
     */
    private int blockPosition = -1;

    public CardCursorWrapper(Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
    }

    public void blockRow(int blockPosition) {
        this.blockPosition = blockPosition;
    }

    @Override
    public int getCount() {
        if (cursor == null) {
            return super.getCount();
        }
        return cursor.getCount() - ((blockPosition == -1) ? 0 : 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position >= getCount()) {
            return false;
        }
        if (blockPosition == -1) {
            return super.moveToPosition(position);
        }
        if (position < blockPosition) {
            return super.moveToPosition(position);
        } else {
            return super.moveToPosition(position + 1);
        }
    }

}
