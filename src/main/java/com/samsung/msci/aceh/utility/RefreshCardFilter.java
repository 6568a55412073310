/*
 * Builds the cursor of cards for the main list from the card table. When no cards are bound on
 * screen, it takes the previously shown card ids, in show order. Otherwise it keeps the bound
 * cards that are not removed and records them as shown. Cards of the two built-in groups are then
 * added. The final query orders everything by group order and then by newest start time. It
 * returns null when there are no ids, and otherwise a cursor already moved to its first row.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.samsung.msci.aceh.model.Card;

import java.util.ArrayList;
import java.util.List;

public class RefreshCardFilter implements CardFilter {

	Context context = null;
	ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(null);
	List<Card> cardList;
	
	public RefreshCardFilter(Context context, List<Card> cardList) {
		this.context = context;
		this.cardList = cardList;
	}
	
	@Override
	public Cursor filter() {
		
		List<String> cardIds = new ArrayList<String>();
		GeneralCardRowMapper mapper = new GeneralCardRowMapper(); 
		// If we cannot bind any card on the screen
		if(this.cardList==null || this.cardList.size()==0){
			ShownCardMapper shownCardMapper = new ShownCardMapper();
			
			// Joins the shown-cards table with the card table, skipping removed cards;
			// ShownCardMapper keeps column 0, the card id.
			StringBuffer sb = new StringBuffer("select a.");
			sb.append("card_id").
			append(", b.").append("id")
			.append(" from ").append("tbl_show_card").append(" a, ")
			.append("tbl_card").append(" b ")
			.append("where ").append("b.").append("id").append(" = a.")
			.append("card_id").append(" and ").append("b.")
			.append("removed").append(" = 0")
			.append(" order by ").append("show_order");
			
			dataStore.rawQuery(sb.toString(), null, shownCardMapper);
			cardIds = shownCardMapper.getResult();
		}else{
			// Each bound card is looked up by id so that its current removed flag decides whether
			// it stays.
			for(int i = 0 ;i < this.cardList.size();i++){
				StringBuffer sb = new StringBuffer(mapper.getBaseQuery());
				sb.append(" where ").append("id").append(" = ?");
				String[] args = {this.cardList.get(i).getCardId()};
				dataStore.rawQuery(sb.toString(), args, 
						mapper);
				List<Card> cardList = mapper.getResult();
				// Only the first returned row is checked for the removed flag.
				if(cardList!=null){
					// Add the card only it is not removed
					if(cardList.get(0).isRemoved()==false){
						cardIds.add(args[0]);
					}
				}
				
				// Each lookup gets its own mapper instead of reusing the previous query's result.
				mapper = new GeneralCardRowMapper();
			}
			
			// The shown-card list is rewritten only when at least one bound card survived.
			if(cardIds.size()>0)
				dataStore.updateShownCards(cardIds);
		
		}
		
		// Non-removed cards of these two groups are always appended, ordered by tbl_id.
		String[] groupArgs = {"ID_LOCAL_CARD", "ID_PRELOAD_CARD"};
		
		for (int i = 0; i < groupArgs.length; i++) {
			mapper = new GeneralCardRowMapper();
			StringBuffer sb = new StringBuffer(mapper.getBaseQuery());
			sb.append(" where ").append("group_id")
			.append("= ? ").append(" AND ").append("removed")
			.append("= 0").append(" order by ").append("tbl_id");
			
			dataStore.rawQuery(sb.toString(), 
					new String[]{groupArgs[i]}, 
					mapper);
			if(mapper.getResult()!=null){
				for (Card c : mapper.getResult()) {
					cardIds.add(c.getCardId());
				}
			}
		}
		
		if(cardIds.size()>0){
			// ids are embedded as SQL literals, so single quotes are escaped
			StringBuffer q = new StringBuffer("'");
			// Ids become quoted SQL literals; for example o'x becomes 'o''x'.
			q.append(escapeLiteral(cardIds.get(0))).append("'");
			
			if(cardIds.size()>1){
				for (String id : cardIds) {
					q.append(", '").append(escapeLiteral(id)).append("'");
				}
			}
			// tbl_id is aliased _id, the column name Android cursor adapters look up. SHOW_ORDER
			// comes from the card's group in tbl_card_group, and cards in one group are listed
			// newest start_time first.
			StringBuffer query = new StringBuffer("select a.tbl_id as _id, ").
					append("a.").append("id").append(", ").
					append("a.").append("cat_id").append(",")
					.append("a.").append("start_time").append(",")
					.append("a.").append("end_time").append(",")
					.append("a.").append("card_content").append(",")
					.append("a.").append("favorited").append(",")
					.append("a.").append("latitude").append(",")
					.append("a.").append("longitude").append(",")
					.append("a.").append("detail_url").append(",")
					.append("a.").append("card_title").append(",")
					.append("a.").append("removed").append(",")
					.append("a.").append("variant").append(",")

                    .append("(select b.").append("group_order")
					.append(" from ")
					.append("tbl_card_group")
					.append(" b where b.").append("id").append(" = a.")
					.append("group_id").append(") as SHOW_ORDER ")
					.append(" from ").append("tbl_card").append(" a ")
					.append(" where ").append("id")
					.append(" in (").append(q.toString()).append(") ")
					.append(" order by ").append(" SHOW_ORDER ")
					.append(" , a.").append("start_time").append(" DESC");
			
			Log.d("DEBUG", "BaseQuery"+query.toString());
			Cursor cursor = dataStore.rawSelect(query.toString(), null);
			if(cursor!=null){
				Log.d("DEV_TRACE", "Cursor size "+cursor.getCount());
				// Positions the cursor on its first row before returning it, the same as
				// SearchFilter does.
				cursor.moveToFirst();
			}
			return cursor;
		}else{
			return null;
		}
	}

	/**
	 * Doubles each single quote; null passes through as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static class ShownCardMapper implements RowMapper<String>{
		List<String> result = new ArrayList<String>();
		@Override
		public void mapRow(Cursor cursor) {
			result.add(cursor.getString(0));
		}

		@Override
		public List<String> getResult() {
			return result;
		}
		
	}
}
