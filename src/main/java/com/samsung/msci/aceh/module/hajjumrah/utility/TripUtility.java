package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.content.Context;
import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;

import java.lang.ref.WeakReference;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TripUtility is the class that interact with {@link HajjModuleDatastore} 
 * to manipulate the tables like 'hajj_category' and 'hajj_sub_category'
 */
public class TripUtility {	

	/**
	 * Weak, so the instance can be collected once no caller holds it and getInstance then builds a
	 * new one.
	 */
	private static WeakReference<TripUtility> singleton;
	
	/**
	 * Shared by all callers for parsing the categories array.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * @return{@link TripUtility} singleton
	 */
	public static TripUtility getInstance() {
		// Not synchronized; two threads may each create and return their own instance.
		TripUtility util = null;
		
		if (singleton != null) {
			if ((util = singleton.get()) != null) {
				return util;
			}
		}
		
		singleton = new WeakReference<TripUtility>((util = new TripUtility()));

		return util;
	}
	
	/**
	 * addTripCategory add trip category to {@link HajjModuleDatastore}
	 * @param {@link Context} of current activity
	 * @param {@link TripCategory} object of category item
	 */
	public void addTripCategory(Context context, TripCategory tripCategory, int page) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		
		db.addTripCategory(tripCategory, page);
	}
	
	public void deleteAllTripCategory(Context context) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		db.deleteAllTrip();
	}
	
	/**
	 * Return {@link List} of {@link TripCategory}
	 */
	public List<TripCategory> getTripCategories (Context context) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		return db.getTripCategories();
	}
	
	/**
	 * Return a TripCategory by the categoryId
	 * @param {@link Context} of current activity
	 * @param category id
	 */
	public TripCategory getTripCategory (Context context, long categoryId) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		return db.getTripCategoryById(categoryId);
	}
	
	
	/**
	 * mapCardToTrip add card to trip category in {@link HajjModuleDatastore}
	 * @param {@link Context} of current activity
	 * @param {@link TripMapping} object of map item
	 */
	public void mapCardToTrip (Context context, TripMapping mapping) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		db.mapCardToTrip(mapping);
	}

	/**
	 * The category is stored before its card mappings.
	 */
	public void addTrip(Context context, TripWrapper tripWrapper, int page) {		
		// To start, adds the category
		addTripCategory(context, tripWrapper.getCategory(), page);
		
		// getMappings may hold null entries for sub-categories without a trip array; they are
		// passed on unchanged.
		for (TripMapping trip : tripWrapper.getMappings()) {
			mapCardToTrip (context, trip);
		}
	}
	
	public void addTripsFromJson(Context context, String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("categories");
			// Each element is bound through TripWrapper's setters, which build the category and
			// its mappings during parsing.
			List<TripWrapper> tripWrapper = mapper.readValue(jsonArray.toString(), new TypeReference<List<TripWrapper>>() { });
			
			for (int i=0; i < tripWrapper.size(); i++) {
				Log.d("DEBUG", tripWrapper.get(i).toString());
				// The page number is the category's index in the JSON array, e.g. the third
				// category gets page 2.
				addTrip(context, tripWrapper.get(i), i);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static int getMaxPage(Context context, int cardType) {
		HajjModuleDatastore db = HajjModuleDatastore.getDatastore(context);
		return db.getMaxPage(cardType);
	}
}
