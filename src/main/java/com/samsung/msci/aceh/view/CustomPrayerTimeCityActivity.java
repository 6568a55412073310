/*
 * Shows the prayer-time city screen with a custom action bar title and a search box that filters
 * the attached fragment's city list. The search menu item, its SearchView listeners and this
 * activity's query callbacks all reach the list through the fragment field, which onAttachFragment
 * sets and every use casts to PrayerTimeCityFragment. Typing or submitting stores the query and
 * runs the adapter's filter, and onFilterComplete then filters once more with the stored query.
 * Expanding the search hides the list and both menu items. Collapsing it or losing focus sets the
 * adapter's reset flag, clears the query and shows the list again.
 */
package com.samsung.msci.aceh.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityActivity;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityFragment;

public class CustomPrayerTimeCityActivity extends PrayerTimeCityActivity
		implements View.OnClickListener, SearchView.OnQueryTextListener, Filter.FilterListener {

	private TextView tvActionBarTitle;
	private Fragment fragment;
	private String query;
	private SeachListener searchListener;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 
		 LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The custom view replaces the default title, which is hidden below so the two don't both
		 // show.
		 View mCustomView = mInflater.inflate(R.layout.main_actionbar_title, null);
		 tvActionBarTitle = (TextView) mCustomView.findViewById(R.id.tv_main_title);
		 tvActionBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
		 tvActionBarTitle.setText(getResources().getString(R.string.title_custom_prayertime_city_activity));
		 
			
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
			getSupportActionBar().setDisplayShowCustomEnabled(true);	
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setIcon(R.drawable.ic_transparancy);
			getSupportActionBar().setCustomView(mCustomView);
	}
	 @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 
		return super.onPrepareOptionsMenu(menu);
	}
	 
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		// Location search is handed to the fragment's controller; nothing happens before a
		// fragment is attached.
		case R.id.action_location:
			
			if(fragment != null) {
				
				((PrayerTimeCityFragment) fragment).getController().initSearchLocation();
				
			}
			
			break;
			
		case android.R.id.home:
			
			// The up arrow closes this activity instead of navigating to a parent.
			finish();
			
			break;
			
		default:
			break;
		}
	
		return super.onOptionsItemSelected(item);
	}

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		getMenuInflater().inflate(R.menu.activity_prayertime_city, menu);
	
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final MenuItem locationItem = menu.findItem(R.id.action_location);
		
		final SearchView searchView = (SearchView) searchItem.getActionView();
		
		if (null != searchView) {
			
			searchView.setQueryHint(getString(R.string.main_search));
			searchView.setOnQueryTextListener(this);
			
		    // An empty query is not submitted, so this only clears leftover text.
		    searchView.setQuery("", true);
		    
		    // Lifts the default width cap so the expanded box can fill the action bar.
		    searchView.setMaxWidth(Integer.MAX_VALUE);
		    
		    SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
			
			autoComplete.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
			autoComplete.setHintTextColor(getResources().getColor(R.color.darkerGray));
			autoComplete.setTextColor(getResources().getColor(R.color.white));
		    
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

		        @Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            // Losing focus acts like collapsing: the reset flag is set before the query is
		            // cleared, then the list is shown.
		            if (!hasFocus) {
		            	  if(fragment != null) {
				
		    					if(((PrayerTimeCityFragment) fragment).getAdapter() != null) {
		    						((PrayerTimeCityFragment) fragment).getAdapter().setmResetFilter(true);
		    					}
		    					
		    					searchView.setQuery("", true);
		    					
		    					if(((PrayerTimeCityFragment) fragment).getlView() != null) {
		    						((PrayerTimeCityFragment) fragment).getlView().setVisibility(View.VISIBLE);
		    					}
		    				  }
		            	  
		            }
		        }
		    });
		     
			
		}

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {

				// The list stays hidden while the search box is open; without an attached fragment
				// the menu items stay visible too.
				if (fragment != null) {
					((PrayerTimeCityFragment) fragment).getlView().setVisibility(View.GONE);
					
					
						if(searchItem != null) {
				
							searchItem.setVisible(false);
							
						}
					
						if(locationItem != null) {
							
							locationItem.setVisible(false);
							
						}
					
				}

				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				if (fragment != null) {
		
					if(searchItem != null) {
		
						searchItem.setVisible(true);
						
					}
				
					if(locationItem != null) {
						
						locationItem.setVisible(true);
						
					}
					
					if(((PrayerTimeCityFragment) fragment).getAdapter() != null) {
						((PrayerTimeCityFragment) fragment).getAdapter().setmResetFilter(true);
					}
					
				    // Clearing after the reset flag is set lets the adapter restore the full list.
				    searchView.setQuery("", true);
				    
				    if(((PrayerTimeCityFragment) fragment).getlView() != null) {
				    	((PrayerTimeCityFragment) fragment).getlView().setVisibility(View.VISIBLE);
				    }
				    
				    
				}
				
				return true;
		
			}
		});

		
		return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		
		// Keeps only the latest attached fragment; the casts elsewhere fail if it is not a
		// PrayerTimeCityFragment.
		this.fragment = fragment;
		
	}
	 
	@Override
	public boolean onQueryTextChange(String query) {
	
		// Stored even without an adapter, so onFilterComplete can refilter with the latest text.
		this.query = query;
			
			if(fragment != null) {
				
				if(((PrayerTimeCityFragment) fragment).getAdapter() != null) {
					
					
					if(((PrayerTimeCityFragment) fragment).getAdapter() != null && ((PrayerTimeCityFragment) fragment).getAdapter().getFilter() != null ) {
						
						((PrayerTimeCityFragment) fragment).getAdapter().getFilter().filter(query, this);
						
					}
				}
					
			}
			
			
			// Returning true marks the change as handled here.
			return true;
	
			
	}
	
	
	
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		if(fragment != null) {
			
			if(((PrayerTimeCityFragment) fragment).getAdapter() != null) {
				
				
				Log.d("DEVTAG", "onQueryTextSubmit " + query);
				
			// Submitting reruns the same filter as typing and stores the query for
			// onFilterComplete.
			this.query = query;
			((PrayerTimeCityFragment) fragment).getAdapter().getFilter().filter(query, this);

			}
				
		}
		
		return true;
	}
	
	public void onClick(View v) {

		switch (v.getId()) {

		default:

			break;
		}

	}
	
	/**
	 * The second filter call passes no listener, so it does not call back here and the refilter
	 * happens only once per query.
	 */
	public void onFilterComplete(int count) {
		
		((PrayerTimeCityFragment) fragment).getAdapter().getFilter().filter(query);
		
	}
}
