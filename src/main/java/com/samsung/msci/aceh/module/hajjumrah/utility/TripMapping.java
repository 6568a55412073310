package com.samsung.msci.aceh.module.hajjumrah.utility;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * TripMapping is class that contains the mapping 
 * between trip & day & what items that involved in each day
 */
public class TripMapping {
	/**
	 * {@link List} of {@link DayItem} object
	 */
	private List<DayItem> items;
	
	/**
	 * tripSub id, in this case the cards and composer is shared
	 * between the sub category. Basically the tripsub serve as pseudo id
	 */
	private TripCategory.TripSub sub;
	
	/**
	 * @param sub
	 * tripSub id, in this case the cards and composer is shared
	 * between the sub category. Basically the tripsub serve as pseudo id
	 */
	public TripMapping (TripCategory.TripSub sub) {
		// sub must not be null; getSubId and getCategoryId dereference it.
		this.sub = sub;
		this.items = new ArrayList<TripMapping.DayItem>();
	}
	
	/**
	 * Return the trip sub category tied to this mapping 
	 */
	public long getSubId() {
		return sub.getId();
	}
	
	/**
	 * Return the subcategory category tied to this mapping 
	 */
	public long getCategoryId() {
		return sub.getCategoryId();
	}

	/**
	 * add {@link DayItem} to {@link TripMapping}'s List<DayItem>
	 * @param title of the trip
	 * @param cardIds of the cards
	 */
	public void addDay (String title, String [] cardIds) {
		// Days keep insertion order, which is the order they appear in the JSON trip array.
		this.items.add(new DayItem(title, cardIds));
	}
	
	/**
	 * @return {@link List} of {@link DayItem} objects of this mapping
	 */
	public List<DayItem> getItems() {
		// Returns the live list, so changes by the caller alter this mapping.
		return this.items;
	}
	
	/**
	 * DayItems is class that contains day title and id of cards
	 */
	public static class DayItem {
		private String title;
		private String[] cardIds;
		
		private DayItem (String title, String[] cardIds) {
			this.title = title;
			// Keeps the array passed in, not a copy.
			this.cardIds = cardIds;
		}
		
		/**
		 * @return String, name of day title
		 */
		public String getTitle() {
			return title;
		}
		
		/**
		 * @return {@link String}[], of card's id
		 */
		public String[] getCardIds() {
			return cardIds;
		}
	}
}
