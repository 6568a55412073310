/*
 * Supplies the base select over tbl_card and turns each cursor row into a Card, collecting the
 * rows for getResult. Callers extend getBaseQuery with a where clause. mapCursor reads columns by
 * position, so the column order in the select and the index used for each getter must stay in
 * step.
 */
package com.samsung.msci.aceh.utility;

import android.database.Cursor;
import android.util.Log;

import com.samsung.msci.aceh.model.Card;

import java.util.ArrayList;
import java.util.List;

public class GeneralCardRowMapper implements RowMapper<Card> {

    private List<Card> resultList = new ArrayList<Card>();

    public StringBuffer getBaseQuery() {
        // tbl_id is aliased as _id, the column name Android cursor adapters require; each call
        // returns a new StringBuffer, so appending a where clause does not affect other callers.
        StringBuffer query = new StringBuffer("select ")
                .append("tbl_id").append(" as _id").append(", ")
                .append("id").append(", ")
                .append("cat_id").append(",")
                .append("start_time").append(",")
                .append("end_time").append(",")
                .append("card_content").append(",")
                .append("favorited").append(",")
                .append("latitude").append(",")
                .append("longitude").append(",")
                .append("detail_url").append(",")
                .append("card_title").append(",")
                .append("removed").append(",")
                .append("variant")
                .append(" from ").append("tbl_card");

        return query;

    }

    @Override
    public void mapRow(Cursor cursor) {
        Card activity = mapCursor(cursor);
        resultList.add(activity);
    }

    public Card mapCursor(Cursor cursor) {
        Card card = new Card();
        if (cursor != null) {
            // Indexes 0 to 12 follow the select list order; for example, index 3 is start_time,
            // read as a long and converted to a date.
            card.setTblId(cursor.getInt(0));
            card.setCardId(cursor.getString(1));
            card.setCategoryId(cursor.getString(2));
            card.setStartTime(CommonUtility.longToDate(cursor.getLong(3)));
            card.setEndTime(CommonUtility.longToDate(cursor.getLong(4)));
            card.setContent(cursor.getString(5));
            // Any nonzero integer means true.
            card.setFavorited((cursor.getInt(6) == 0) ? false : true);
            card.setLatitude(cursor.getString(7));
            card.setLongitude(cursor.getString(8));
            card.setDetailUrl(cursor.getString(9));
            card.setTitle(cursor.getString(10));
            card.setRemoved((cursor.getInt(11) == 0) ? false : true);
            card.setVariant(cursor.getString(12));

        } else {
            // A null cursor yields an empty Card rather than null.
            Log.e("GeneralCardRowMapper", "mapCursor(null)");
        }
        return card;
    }

    @Override
    public List<Card> getResult() {
        // An empty list is reported as null, so callers must check for null, not for emptiness.
        if (resultList.size() == 0) {

            return null;
        } else {
            return resultList;
        }
    }

}
