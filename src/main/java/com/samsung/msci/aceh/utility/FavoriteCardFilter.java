/*
 * Builds a select over the card table for favorited, not-removed cards of one category, optionally
 * narrowed by a keyword tested against the title or content, and returns the cursor from the
 * archive data store.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.database.Cursor;

public class FavoriteCardFilter implements CardFilter {

    Context context = null;
    /**
     * The store is obtained with a null context when this object is initialised.
     */
    ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(null);
    private String keyword = "";
    String categoryId = "";

    public FavoriteCardFilter(Context context, String categoryId) {
        this.context = context;
        this.categoryId = categoryId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public Cursor filter() {

        Cursor cursor = null;

        // A null or empty keyword drops the text condition, which returns every favorite in the
        // category.
        if (keyword != null && keyword.length() > 0) {
            StringBuffer uQuery = new GeneralCardRowMapper().getBaseQuery()
                    .append(" where (").append("card_title").append(" LIKE ? OR ")
                    .append("card_content").append(" LIKE ? )")
                    .append(" AND ").append("cat_id").append(" = ?")
                    .append(" AND ")
                    .append("favorited").append(" = 1")
                    .append(" AND ").append("removed").append(" = 0");
            // Bound values fill the ? marks in order: title pattern, content pattern, then
            // category id; the keyword is passed as given.
            String[] args = {
                keyword, keyword, categoryId
            };

            cursor = dataStore.rawSelect(uQuery.toString(), args);

        } else {

            StringBuffer uQuery = new GeneralCardRowMapper().getBaseQuery()
                    .append(" where ").append("cat_id").append(" = ?")
                    .append(" AND ")
                    .append("favorited").append(" = 1")
                    .append(" AND ")
                    .append("removed").append(" = 0");
            String[] args = {
                categoryId
            };

            cursor = dataStore.rawSelect(uQuery.toString(), args);

        }

        return cursor;
    }
}
