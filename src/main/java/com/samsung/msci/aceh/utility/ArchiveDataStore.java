/*
 * Keeps one open writable SQLite database and wraps the queries on it. tbl_category holds category
 * ids with a radius, tbl_card holds cards with favorite and removed flags, tbl_show_card holds the
 * ordered ids of shown cards, and tbl_content_fts is a full-text index whose docid is a card's
 * tbl_id. Card reads extend GeneralCardRowMapper's base query and map the rows through that
 * mapper. saveToContentFts needs the card already stored by addCard so it can look up the stored
 * tbl_id, and deleteExpiredCards removes index rows before the card rows they point to.
 */
package com.samsung.msci.aceh.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.samsung.msci.aceh.database.DatabaseHelper;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArchiveDataStore {
	private DatabaseHelper helper;
	/**
	 * Opened once in the constructor and used by every method; it is closed only when the instance
	 * is finalized.
	 */
	private SQLiteDatabase database;

	/**
	 * Column order matters: cursorToCategory reads id at index 0 and radius at index 1.
	 */
	private String[] catColumn = { "id", "radius" };

	private static ArchiveDataStore instance;

	private ArchiveDataStore(Context context) {
		helper = new DatabaseHelper(context);
		open();
	}

	/**
	 * The instance is built from the first context passed in, and the same object is returned
	 * afterwards whatever context later callers pass.
	 */
	public static ArchiveDataStore getDatastore(Context context) {
		if (instance == null) {
			instance = new ArchiveDataStore(context);
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	private void open() {
		database = helper.getWritableDatabase();
	}

	private void close() {
		database.close();
	}

	public boolean isCategoryExist(String categoryId) {
		String selection = "id" + "= ?";
		String[] selectionArgs = { categoryId };
		int ret = countCategory(selection, selectionArgs, null, null, null);
		// True when at least one tbl_category row has this id.
		return ret > 0 ? true : false;
	}

	private int countCategory(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		int ret = 0;

		Cursor catCursor = database.query("tbl_category", catColumn, selection, selectionArgs, groupBy,
				having, orderBy);
		ret = catCursor.getCount();
		catCursor.close();
		return ret;
	}

	private List<Category> getCategory(String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// Stays null when the query matches nothing, so callers get null rather than an empty
		// list.
		List<Category> catList = null;
		Cursor catCursor = database.query("tbl_category", catColumn, selection, selectionArgs, groupBy,
				having, orderBy);
		if (catCursor.getCount() > 0) {
			catList = new ArrayList<Category>();
			catCursor.moveToFirst();
			while (!catCursor.isAfterLast()) {
				catList.add(cursorToCategory(catCursor));
				catCursor.moveToNext();
			}
		}
		catCursor.close();
		return catList;
	}

	private Category cursorToCategory(Cursor cursor) {
		Category category = new Category();
		category.setCategoryId(cursor.getString(0));
		category.setRadius(cursor.getInt(1));
		return category;
	}

	/**
	 * Get all categories stored in internal database.
	 * 
	 * @return all categories stored in internal database.
	 */
	public List<Category> getCategories() {
		// No filter, sorted by id, so an empty table yields null.
		return getCategory(null, null, null, null, "id");
	}

	/**
	 * Inserts each category in list order with a plain insert, so a row the database rejects is
	 * not reported.
	 */
	public void addCategory(List<Category> category) {
		Iterator<Category> iter = category.iterator();
		while (iter.hasNext()) {
			Category cat = iter.next();
			addCategory(cat);
		}
	}

	private void addCategory(Category category) {
		ContentValues values = new ContentValues();
		values.put("radius", category.getRadius());
		values.put("id", category.getCategoryId());
		database.insert("tbl_category", null, values);
	}

	public void addCard(Card card, String groupId) {
		ContentValues values = new ContentValues();
		values.put("id", card.getCardId());
		values.put("cat_id", card.getCategoryId());
		// Dates are stored as longs through CommonUtility.dateToLong, which lets
		// deleteExpiredCards compare end_time numerically.
		values.put("start_time", CommonUtility.dateToLong(card.getStartTime()));
		values.put("end_time", CommonUtility.dateToLong(card.getEndTime()));
		values.put("latitude", card.getLatitude());
		values.put("longitude", card.getLongitude());
		values.put("card_content", card.getContent());
		values.put("detail_url", card.getDetailUrl());
		values.put("favorited", card.isFavorited() == true ? 1 : 0);
		values.put("card_title", card.getTitle());
		// A newly stored card always starts as not removed.
		values.put("removed", 0);
		values.put("variant", card.getVariant());
		values.put("group_id", groupId);
		Log.d("MARTIN OSWALD", "TBL_CARD MARTIN OSWALD " + card.getTitle());
		// With CONFLICT_IGNORE, an insert that breaks a constraint leaves the existing row
		// untouched instead of throwing, and the returned row id is -1.
		long val = database.insertWithOnConflict("tbl_card", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);

		Log.d("kevin.t", "Kevin " +  val);
		
	}

	public void deleteCard(Card card) {
		if (card != null) {
			// Deletes by the internal tbl_id, not by the card id; a null card does nothing.
			database.delete("tbl_card", "tbl_id" + "=" + card.getTblId(), null);
		}
	}

	public void setCardRemoved(String cardId, int removed) {
		Log.d("kevin.t", "Kevin Card ID" + cardId);
		// A null or empty id changes nothing.
		if (cardId == null || cardId.length() <= 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("removed", removed);
		// Removing with 1 also clears the favorite; any other value only sets removed, so a
		// restored card keeps favorited as it was.
		if (removed == 1) {
			values.put("favorited", 0);
		}
		database.update("tbl_card", values, "id" + "= ?",
				new String[] { cardId });
	}

	public void updateShownCards(List<String> list) {
		// delete everything
		database.delete("tbl_show_card", null, null);
		// and add again
		int len = list.size();
		// show_order starts at 1 and follows list order, e.g. ["a","b"] gives (a,1) and (b,2); an
		// empty list leaves the table empty.
		for (int i = 0; i < len; i++) {
			ContentValues values = new ContentValues();
			values.put("card_id", list.get(i));
			values.put("show_order", i + 1);
			database.insert("tbl_show_card", null, values);
		}
	}

	public void setCardFavorite(String cardId, boolean favorite) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0 to match the favorited = 1 tests in the queries.
		if (favorite == true)
			values.put("favorited", 1);
		else
			values.put("favorited", 0);
		database.update("tbl_card", values, "id" + "= ?",
				new String[] { cardId });
	}

	public void resetCardFavorites() {
		ContentValues values = new ContentValues();
		values.put("favorited", 0);
		// The empty where clause selects every row, so all cards lose their favorite flag.
		database.update("tbl_card", values, "", null);
	}

	/**
	 * rowMapper.mapRow runs once per row with the cursor positioned on it; the mapper collects the
	 * results and the cursor is closed here.
	 */
	protected void rawQuery(String sql, String[] selectionArgs, RowMapper<?> rowMapper) {
		Cursor result = database.rawQuery(sql, selectionArgs);
		if (result.getCount() > 0) {
			result.moveToFirst();
			while (!result.isAfterLast()) {
				rowMapper.mapRow(result);
				result.moveToNext();
			}
		}
		result.close();
	}

	protected Cursor rawSelect(String sql, String[] selectionArgs) {
		// Returns the open cursor; the caller must close it.
		return database.rawQuery(sql, selectionArgs);
	}

	protected boolean deleteExpiredCards(long currentTime) {
		// Matches cards that have an end time, have expired by currentTime and are not favorited;
		// with currentTime 1000, end_time 900 matches while end_time 0 or 1500, or any favorited
		// card, is kept.
		StringBuffer delQuery = new StringBuffer()
				.append("end_time")
				.append(" > 0")
				.append(" AND ")
				.append("end_time")
				.append(" <= ?")
				.append(" AND ")
				.append("favorited")
				.append("= 0");
		
		// The FTS rows are removed before the card rows, because this select needs the expired
		// rows to still exist. The first column of each row (tbl_id) is the FTS docid.
		Cursor c = database.query("tbl_card", null, delQuery.toString(),new String[]{String.valueOf(currentTime)}, null, null, null);
		if(c!=null&&c.getCount()>0){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				deleteExpiredCardsFTSTable(c.getString(0));
				c.moveToNext();
			}

		}
		
		// The same condition and argument delete the card rows; the result is true only when at
		// least one card was deleted.
		int result = database.delete("tbl_card", delQuery.toString(),
				new String[] { String.valueOf(currentTime) });
		if(c!=null){
			c.close();
		}
		return result > 0 ? true : false;
	}

	public int getCardCountTest(){
		// Counts every card row, removed ones included.
		Cursor cursor = database.rawQuery("select * from tbl_card", null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
	
	public boolean isCardExist(String cardId) {
		boolean result = false;
		Cursor cursor = database.query("tbl_card", new String[] { "id" }, "id" + "=?",
				new String[] { cardId }, null, null, null);
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	public boolean isFavorited(String cardId) {
		boolean result = false;
		// Matches only when the card exists and its favorited value is 1.
		Cursor cursor = database.query("tbl_card", new String[] { "id" }, "id"
				+ "=? AND " + "favorited" + "=1", new String[] { cardId }, null, null, null);
		if (cursor.getCount() >= 1) {
			result = true;
		}
		cursor.close();
		return result;
	}

	public Card getCard(String cardId) {
		Card card = null;
		StringBuffer selectQuery = new StringBuffer();
		GeneralCardRowMapper gMapper = new GeneralCardRowMapper();
		selectQuery.append(gMapper.getBaseQuery()).append(" where ").append("id").append(" = ?");
		rawQuery(selectQuery.toString(), new String[] { cardId }, gMapper);
		List<Card> cardList = gMapper.getResult();
		// A null mapper result is treated as no card found.
		if(cardList==null) {
			return null;
		}
		card = cardList.get(0);
		return card;
	}

	public List<Card> getListFavorites() {
		List<Card> listCard = null;
		GeneralCardRowMapper gMapper = new GeneralCardRowMapper();
		// Only favorites that are not removed are listed.
		StringBuffer selectQuery = new StringBuffer()
			.append(gMapper.getBaseQuery())
			.append(" where ")
			.append("favorited").append(" = 1 AND ")
			.append("removed").append(" = 0");
				
		// Maps rows with mapCursor directly instead of going through rawQuery, and returns null
		// when nothing matches.
		Cursor result = database.rawQuery(selectQuery.toString(), null);
		if (null != result) {
			if (result.getCount() != 0) {
				listCard = new ArrayList<Card>();
				result.moveToFirst();
				while (!result.isAfterLast()) {
					listCard.add(gMapper.mapCursor(result));
					result.moveToNext();
				}
			}
			result.close();
		}
		return listCard;
	}
	
	/**
	 * Deletes the FTS row whose docid is the given card tbl_id.
	 */
	protected boolean deleteExpiredCardsFTSTable(String expiredTime){
	 StringBuffer strBuff = new StringBuffer()
	    .append("docid")
	    .append(" = ?");
	 
	 int result = database.delete("tbl_content_fts", strBuff.toString(), new String[]{
	   String.valueOf(expiredTime)});

	 return result>0?true:false;
	}
	
	
	
	public void saveToContentFts(Card selectedCard) {
		StringBuffer sql = new StringBuffer();
		GeneralCardRowMapper gMapper = new GeneralCardRowMapper();
		sql.append(gMapper.getBaseQuery())
				.append(" where ")
				.append("id")
				.append(" = ?");
		// Reloads the stored card so that its tbl_id becomes the docid; when the card is not
		// stored, the passed card's own values are used.
		rawQuery(sql.toString(), new String[] { selectedCard.getCardId() }, gMapper);
		List<Card> cardList = gMapper.getResult();
		Card dummyCard = null;
		if (cardList == null) {
			dummyCard = selectedCard;
		} else {
			dummyCard = cardList.get(0);
		}
		
		ContentValues values = new ContentValues();
		// docid equals the card's tbl_id, the link that deleteExpiredCards and getListContentFTS
		// rely on.
		values.put("docid", dummyCard.getTblId());
		values.put("module_name", dummyCard.getCategoryId());
		
		// The indexed text is the title, a space, and the content cleaned by
		// CardUtility.cleanContentResult.
		values.put("CONTENT_STRING", new StringBuilder().append(dummyCard.getTitle())
				.append(" ").append(CardUtility.cleanContentResult(dummyCard.getContent())).toString());
		// An insert failure, such as a docid already present, is only logged, so any earlier index
		// entry stays as it was.
		try {
			database.insertOrThrow("tbl_content_fts", null, values);
		} catch (Exception e) {
			Log.d("kevin.t", "Insert or Throw " + "tbl_content_fts" + " " + e.toString());
		}
		
	}
	
	public List<String> getKeyWordMatches(String keyWords) {
		String[] projection = null;
		StringBuilder selection = new StringBuilder()
				.append("CONTENT_STRING").append(" MATCH ?");
		List<String> listMatch = null;
		Cursor cursor = database.query("tbl_content_fts", projection, selection.toString(), new String[] { keyWords },
				null, null, null);
		if (null != cursor) {
			if (cursor.getCount() != 0) {
				listMatch = new ArrayList<String>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Collects the first column of each match; returns null when nothing matches.
					listMatch.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return listMatch;
	}

	public Cursor searchCardsByKeywords(String keyword) {
		StringBuffer selectQuery = new StringBuffer();
		GeneralCardRowMapper gMapper = new GeneralCardRowMapper();

		// The same keyword is bound to both LIKE placeholders, so the caller must add % wildcards
		// for substring matches; removed cards are excluded.
		selectQuery.append(gMapper.getBaseQuery()).append(" WHERE ").append("removed")
				.append(" = 0 AND (").append("card_title").append(" LIKE ? OR ")
				.append("card_content").append(" LIKE ? )");

		// The caller owns the returned cursor and must close it.
		Cursor result = rawSelect(selectQuery.toString(), new String[] { keyword, keyword });

		return result;
	}

	// FTS Methods
	public List<Card> getListContentFTS(List<String> keywords) {
		List<Card> cardHasilCari = null;
		// Each entry is used as a tbl_id value, and an empty list returns null.
		if (keywords.size() != 0) {
			for (int i = 0; i < keywords.size(); i++) {
				// Only favorited, non-removed cards match, and the value is appended to the SQL
				// text rather than bound as an argument.
				StringBuilder condition = new StringBuilder().append("favorited").append("= 1")
						.append(" AND ").append("removed").append("= 0").append(" AND ")
						.append("tbl_id").append("=").append(keywords.get(i));
				Cursor cursorResult = database.query("tbl_card", null, condition.toString(), null, null,
						null, null);

				if (cursorResult != null) {
					if (cursorResult.getCount() != 0) {
						cursorResult.moveToFirst();
						

						// A new mapper for each id keeps getResult limited to that id's rows
						// before they are appended.
						GeneralCardRowMapper gMapper = new GeneralCardRowMapper();
						while (!cursorResult.isAfterLast()) {
							gMapper.mapRow(cursorResult);
							cursorResult.moveToNext();
						}
						
						if (cardHasilCari == null) {
							cardHasilCari = new ArrayList<Card>();
						}
						cardHasilCari.addAll(gMapper.getResult());

					}
					cursorResult.close();
				}
			}
		}
		return cardHasilCari;
	}

}
