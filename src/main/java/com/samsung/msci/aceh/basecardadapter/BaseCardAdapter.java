package com.samsung.msci.aceh.basecardadapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardDisplay;
import com.samsung.msci.aceh.basecardadapter.utility.DefaultCardDisplayProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of an adapter designed to quickly parse the db data into the custom card format.
 *
 */
public abstract class BaseCardAdapter extends CursorAdapter {
    protected DefaultCardDisplayProvider provider;
    protected CardCursorWrapper cursor;

    //TODO : implement a 'proper' item view type mapping system

    protected List<String> typeList = new ArrayList<String>();
    /**
     * getItemViewType must stay below this value, so at most 30 distinct card types can appear
     * over the adapter's life.
     */
    public final static int TYPE_COUNT = 30;

    public BaseCardAdapter(Context context, Cursor c) {
        // autoRequery is false, so the adapter does not re-run the query on content changes.
        super(context, c, false);
        cursor = new CardCursorWrapper(c);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BaseCardComposer composer = getDefaultComposer();
        provider = new DefaultCardDisplayProvider(inflater, context,  composer);
        // swapCursor wraps its argument in another CardCursorWrapper and makes that the adapter's
        // cursor.
        swapCursor(c);
    }

    public abstract BaseCardComposer getDefaultComposer();

    @Override
    public int getCount() {
        // The count comes from the wrapper, so a blocked row is excluded.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // super.getItem moves the cursor to the position and returns it. It is null when no cursor
        // is set.
        Cursor newCursor = (Cursor) super.getItem(position);
        if (newCursor == null) {
            return null;
        }
        BaseCard basecard = mapCursor(newCursor);

        try {
            return provider.getCardDisplay(basecard);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A whole card display is built just to read its type. A null display's stand-in view must
        // never be recycled into a real card, so its type is ignored.
        BaseCardDisplay basecard = (BaseCardDisplay) getItem(position);
        if(basecard == null){
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        String type = basecard.getType();
        // Indices are assigned in first-seen order and never removed, so a given type always keeps
        // the same index.
        if (!typeList.contains(type)) {
            typeList.add(type);
        }
        return typeList.indexOf(type);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BaseCard basecard = mapCursor(cursor);
        try {
            provider.getCardDisplay(basecard).bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = null;
        BaseCard basecard = mapCursor(cursor);
        try {
            // If building the display throws, an empty view stands in for the row.
            newView = provider.getCardDisplay(basecard).newView(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newView != null ? newView : new View(context);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor detaches the current wrapper, which is returned to the caller.
        if (newCursor != null) {
            cursor = new CardCursorWrapper(newCursor);
            return super.swapCursor(cursor);
        }
        cursor = null;
        return super.swapCursor(null);
    }

    /**
     * This method should be implemented in order to abstract the code from
     * the particular cursor code i.e. column labels and the such. This method
     * should be enough to provide a basic definition of the cards to use later.
     *
     * @param cursor Cursor positioned on the row to map
     * @return The card for the current row
     */
    protected abstract BaseCard mapCursor(Cursor cursor);

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
}
