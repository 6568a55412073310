package com.samsung.msci.aceh.module.hajjumrah.utility;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

/**
 * TripWrapper is a wrapper for main category in the Hajj main category
 * the JSON structure is
{
	"categories": [
		{
			"title": "Manasik",
			"icon": "icon-1.png",
			"sub_category": [
				{
					...
				},
				{
					...
				},
				{
					...
				}
			]
		}
	]
}
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TripWrapper {

	/**
	 * A simple mapper for TripWrapper 
	 */
	private ObjectMapper mapper = new ObjectMapper();


	private TripCategory category;
	
	public TripWrapper() {
		// Created up front because Jackson calls the setters, which write straight into this
		// category.
		category = new TripCategory();
	}
	
	@JsonIgnore
	private List<TripMapping> tripMappings = new ArrayList<TripMapping>();
	
	@JsonSetter("title")
	public void setTitle(String title) {
		category.setTitle(title);
	}
	
	@JsonSetter("icon")
	public void setImageUrl(String imageUrl) {
		category.setImageUrl(imageUrl);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@JsonSetter("sub_category")
	public void setSubCategory(List<Map<String, Object>> subCategory) {
		try {
			for (Map<String, Object> _subCategories : subCategory) {
				// Each map is written back to JSON and read again so TripSubWrapper's own
				// annotations and card trimming apply.
				String j = mapper.writeValueAsString(_subCategories);
				TripSubWrapper tripSubCategory = mapper.readValue(j, new TypeReference<TripSubWrapper>() { });
				// After parsing the subcategory, append / insert it to the
				// category
				tripMappings.add(tripSubCategory.mapToWrapper(category));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return
	 * 	Return TripCategory , it will be registered to 
	 * 	the datastore.
	 * @see TripUtility class for more details.
	 */
	public TripCategory getCategory() {
		return category;
	}
	
	/**
	 * @return
	 * 	Return List of TripMapping, this will be used to map the
	 * 	1-1 Relationship of Sub-category to
	 * 	Days & Items
	 */
	public List<TripMapping> getMappings() {
		return tripMappings;
	}

	/**
	 * Overriding the toString
	 */
	@Override
	public String toString() {
		return category.toString();
	}
}
