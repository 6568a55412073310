package com.samsung.msci.aceh.module.hajjumrah.utility;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * TripSubWrapper is a wrapper for sub category in the Hajj sub category
 * @example JSON protocol should be declared:
{
	"categories": [
		{
			"title": "Sub Category 1",
			"description": "Description for this category",
			"image": "URL for this guides first image",
			"trip": [
				{
					"title": "Day 1",
					"cards": [
						"cardId-1",
						"cardId-3",
						"cardId-9"
					]
				},
				{
					"title": "Day 2",
					"cards": [
						"cardId-3",
						"cardId-4",
						"cardId-6"
					]
				}
			]
		}
	]
}
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TripSubWrapper {
	@JsonProperty("title")
	private String title;
	
	@JsonProperty("description")
	private String description;
	
	@JsonProperty("image")
	private String image;
	
	/**
	 * Array of Trips
	 */
	@JsonProperty("trip")
	private Trip[] trip;
	
	public TripSubWrapper() { }
	
	/**
	 * Return the title (String)
	 */
	public String getTitle() {
		return title;
	}
	
	
	public TripMapping mapToWrapper (TripCategory cat) {
		// The sub-category is added to cat even when there is no trip array.
		TripCategory.TripSub redis = cat.addSubCategory(title, description, image);
		
		// Without a trip array the result is null, and callers receive that null as a mapping.
		if (trip != null) {
			TripMapping trip2 = new TripMapping(redis);	
			for (int i=0; i < this.trip.length; i++) {
				// Each day keeps its cards in JSON order, already trimmed by setCards.
				trip2.addDay(this.trip[i].title, this.trip[i].cards);
			}
			
			return trip2;
		}
		
		return null;
	}
	
	/**
	 * Trip is a class containing mapping of trip & days in each trip
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	static class Trip {
		@JsonProperty("title")
		private String title;
		private String[] cards;
		
		public Trip () { }
		
		@JsonProperty("cards")
		public void setCards(String[] cards) {
			// A null cards array or a null element throws NullPointerException while parsing.
			String[] newCards = new String[cards.length];
			
			for (int i=0; i < newCards.length; i++) {
				// Trimmed so ids like " cardId-3 " match the stored card ids.
				newCards[i] = cards[i].trim();
			}
			
			this.cards = newCards;
		}
	}
}
