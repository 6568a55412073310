package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;

/**
 * Display a custom List with multi selection 
 */
public class CustomListPrayerTimeSettingItemAdapter extends BaseAdapter {

	private Activity activity = null;
	
	/**
	 * list of element to be displayed in the list. Each element must be in the format : value;text, 
	 * ie : 0;Method 0, 1;Method 1
	 */
	private String[] list = null;
	
	/**
	 * the labels to be shown in the list
	 */
	private String[] listLabel = null;
	
	/**
	 * the value of the corresponding labels to be returned 
	 */
	private String[] listValue = null;
	
	/**
	 * the last selected position of the item in list
	 */
	private int selectedPosition;
	
	/**
	 * the current selected item
	 */
	private int selectedItem;
	
	/**
	 * single selection is set to true when users can only choose one element in the list
	 */
	private boolean isSingleSelection;
	
	/**
	 * the layout resource of the item in the list
	 */
	private int layoutResource;
	
	/**
	 * the default layout resource of the item in the list
	 */
	public static final int DEFAULT_LAYOUT_RESOURCE = R.layout.custom_list_prayertime_setting_item;
	
	
	/**
	 * the default background color of the list item when it's selected
	 */
	public static final int  SELECTED_BACKGROUND_COLOR = R.color.prayertime_selector_list;
	
	/**
	 * the default background color of the list item when it's not selected
	 */
	public static final int  UNSELECTED_BACKGROUND_COLOR = R.color.prayertime_unselector_list;


	/**
	 * offset added to the item position to build a unique view id
	 */
	public static final int UNIQUE_ID_ADAPTER = 321;


	/**
	 * initialize the adapter
	 * @param activity the context
	 * @param list the list of item. Each element must be in the format : value;text, ie : 0;Method 0, 1;Method 1
	 * @param isSingle the flag to enable or disable on multi selections
	 * @param selectedItem the item to be selected
	 * @param layout the custome layout resource.
	 */
	public CustomListPrayerTimeSettingItemAdapter(Activity activity, String[] list, boolean isSingle,
			int selectedItem, int layout) {
		this.activity = activity;
		this.list = list;
		isSingleSelection = isSingle;
		this.selectedItem = selectedItem;
		this.layoutResource = layout;

		init();
	}

	/**
	 * initialize the adapter with default layout which is R.layout.custom_list_prayertime_setting_item
	 * @param activity the context
	 * @param list the list of item. Each element must be in the format : value;text, ie : 0;Method 0, 1;Method 1
	 * @param isSingle the flag to enable or disable on multi selections
	 * @param selectedItem the item to be selected
	 */
	public CustomListPrayerTimeSettingItemAdapter(Activity activity,
			String[] list, boolean isSingle, int selectedItem) {
		this(activity, list, isSingle, selectedItem, DEFAULT_LAYOUT_RESOURCE);
	}
	
	/**
	 * initialize the adapter without single selection, with default layout which is R.layout.custom_list_prayertime_setting_item
	 * @param activity the context
	 * @param list the list of item. Each element must be in the format : value;text, ie : 0;Method 0, 1;Method 1
	 * @param selectedItem the item to be selected
	 */
	public CustomListPrayerTimeSettingItemAdapter(Activity activity,
			String[] list, int selectedItem) {
		this(activity, list, selectedItem, DEFAULT_LAYOUT_RESOURCE);
	}
	
	/**
	 * initialize the adapter without single selection
	 * @param activity the context
	 * @param list the list of item. Each element must be in the format : value;text, ie : 0;Method 0, 1;Method 1
	 * @param selectedItem the item to be selected
	 * @param layout the custome layout resource.
	 */
	public CustomListPrayerTimeSettingItemAdapter(Activity activity,
			String[] list, int selectedItem, int layout) {
		this(activity, list, false, selectedItem, layout);
	}

	/**
	 * Splits each "value;text" entry. An entry with no ';' is skipped without advancing index, so
	 * later entries move up and the tail stays null. For example {"0;A","x","2;C"} gives values
	 * {"0","2",null}. Text after a second ';' is dropped: "1;a;b" gives label "a".
	 */
	private void init(){
		this.listLabel = new String[list.length];
		this.listValue = new String[list.length];
		int index = 0;
		String[] arr = null;
		for(String str : this.list){
			arr = str.split(";");
			if(arr != null && arr.length > 1){
				this.listValue[index] = arr[0];
				this.listLabel[index] = arr[1];

				index++;
			}
		}
	}


	@Override
	public int getCount() {
		return this.list.length;
	}


	@Override
	public Object getItem(int position) {
		return this.list[position];
	}


	/**
	 * Returns the index of the first value equal to selectedItem. If nothing matches, it returns
	 * the previous selectedPosition, which starts at 0. Every value must parse as an int.
	 */
	public int getLastSelectedPosition() {
		int count = 0;

			//jump out quickly
		for(String v : listValue){
				if(v != null && Integer.parseInt(v) == this.selectedItem){
					this.selectedPosition = count;
					break;
				}
				++count;
			}

		return selectedPosition;
	}

	/**
	 * set the selected position
	 * @param selectedPosition the position of the selected element
	 */
	public void setSelectedPosition(int selectedPosition) {
		// The position must index listValue. The selection is kept as the parsed value, because
		// getView highlights by value, not by position.
		this.selectedPosition = selectedPosition;
		this.selectedItem = Integer.parseInt(listValue[selectedPosition]);
		notifyDataSetChanged();
	}
	

	public int getSelectedItem() {
		return this.selectedItem;
	}

	
	public int getItemValue(int position) {
		return Integer.parseInt(this.listValue[position]);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * get the designed view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, so each row's text and selected state are set from
		// scratch.
		View view = this.activity.getLayoutInflater().inflate(this.layoutResource, null);
		TextView txView = (TextView) view.findViewById(R.id.tv_customlist_item_text);
		if(this.listLabel != null && this.listLabel.length > position){
			txView.setText(this.listLabel[position]);
		}

		if(this.isSingleSelection){
			// In single-selection mode the view id is offset by UNIQUE_ID_ADAPTER. For example,
			// position 2 gets id 323.
			view.setId(position + UNIQUE_ID_ADAPTER);//generate unique id
		}

		// A row with no parsed value keeps its label but gets no selected or unselected state.
		if(listValue == null || listValue.length <= position || listValue[position] == null)
			return view;

		// Rows are matched to selectedItem by value, so a selection survives reordering of the
		// list.
		int itemValue = Integer.parseInt(this.listValue[position]);

			// check if the element has been selected
		if(itemValue == this.selectedItem){
			// set selected state for it
			view.setSelected(true);

			// and set the background color of the view
			if (Build.VERSION.SDK_INT >= 11) {
				// From API 11 the activated state drives the row drawable. Older versions set the
				// colour or selector directly.
				view.setActivated(true);
			}
			else{
				view.setBackgroundColor(this.activity.getResources().getColor(R.color.highlight_line));
			}
			
		}else{
			view.setSelected(false);
			// and set the background color of the view
			if (Build.VERSION.SDK_INT >= 11) {
				view.setActivated(false);
			}
			else{
				view.setBackgroundResource(R.drawable.selector_prayertime);
			}
		}

		return view;
	}
}
