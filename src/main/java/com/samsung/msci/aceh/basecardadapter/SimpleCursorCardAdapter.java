package com.samsung.msci.aceh.basecardadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

/**
 * This is a base class to help with building card layouts for adapters.<br>
 * It also provides a capability to detect a swipe and remove from the list.
 * This is totally dependent on the capabilities of the database however.
 *
 */
public abstract class SimpleCursorCardAdapter<T> extends CursorAdapter implements OnDismissCallback {
    protected CardCursorWrapper cursor;
    protected SwipeDismissAdapter swipeAdapter;

    /**
     * @param context Context of the adapter
     * @param c Cursor holding the card data
     */
    public SimpleCursorCardAdapter(Context context, Cursor c) {
        // The wrapper is handed to super, so getCursor returns it and the cast below holds.
        super(context, c == null ? null : new CardCursorWrapper(c), false);
        cursor = (CardCursorWrapper) getCursor();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A null cursor is passed straight on, so mapCursor implementations must accept null.
        Cursor newCursor = (Cursor) super.getItem(position); // might be null
        return mapCursor(newCursor);
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list does not dispatch item clicks.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        T savedItem = mapCursor(cursor);
        getView(context, view, savedItem);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        T savedItem = mapCursor(cursor);
        View newView = getView(context, null, savedItem);
        return newView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        // Positions arrive in descending order. Each blockRow call replaces the previous one,
        // because the wrapper hides only one row.
        for (int position : reverseSortedPositions) {
            // Hide the row in the cursor wrapper instead of deleting it from the db here
            T clickedEntry = (T) getItem(position);
            cursor.blockRow(position);
            onCardRemoved(clickedEntry);
        }
    }

    public void refresh() {
        // setSwipeAdapter must have been called first, otherwise swipeAdapter is null here.
        swipeAdapter.notifyDataSetChanged();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A non-null cursor gets a fresh wrapper, which clears any blocked row. A null is passed
        // to super to detach, and the field is cleared.
        if (newCursor != null) {
            cursor = new CardCursorWrapper(newCursor);
            return super.swapCursor(cursor);
        }
        cursor = null;
        return super.swapCursor(newCursor);
    }

    /**
     * @return the swipeAdapter
     */
    public SwipeDismissAdapter getSwipeAdapter() {
        return swipeAdapter;
    }

    /**
     * @param swipeAdapter the swipeAdapter to set
     */
    public void setSwipeAdapter(SwipeDismissAdapter swipeAdapter) {
        this.swipeAdapter = swipeAdapter;
    }

    /**
     * method to be implemented that will be given the item that has been removed from the list by swiping
     *
     * @param item The removed item
     */
    protected abstract void onCardRemoved(T item);

    /**
     * @param cursor Cursor positioned on the row to map
     * @return The item for the current row
     */
    protected abstract T mapCursor(Cursor cursor);

    /**
     * convertView is null when this is called from newView, and the recycled view when called from
     * bindView.
     */
    protected abstract View getView(final Context context, final View convertView, final T entry);


}
