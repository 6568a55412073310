/*
 * Fills a swipeable card list of Quran bookmarks from a database cursor. mapCursor turns each
 * cursor row into a QuranBookmarkModel, and getView binds that model to a recycled row using a
 * view holder. To do this, it looks up the matching QuranModel by surah number to pick the row
 * background and click target. Removing a card by swipe hands the bookmark to the controller's
 * delete-with-undo path and then refreshes the swipe adapter.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.basecardadapter.ClickCallback;
import com.samsung.msci.aceh.basecardadapter.SimpleCursorCardAdapter;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranBookmarkController;
import com.samsung.msci.aceh.module.quran.model.QuranBookmarkModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.Constants;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.view.ui.ClickableRelativeLayout;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class RvmpQuranBookmarkAdapter extends SimpleCursorCardAdapter<QuranBookmarkModel> {

	private Cursor mCursor;
	private Context mContext;
	private QuranBookmarkController controller;
	private ArrayList<QuranModel> QuranModels;
	private FragmentActivity activity;
	
	
	public RvmpQuranBookmarkAdapter(FragmentActivity activity, Cursor c, ArrayList<QuranModel> quranModels, QuranBookmarkController controller)
	{
		super(activity, c);
		setActivity(activity);
		setmCursor(c);
		setQuranModels(quranModels);
		setController(controller);		
	}

	@Override
	protected void onCardRemoved(QuranBookmarkModel data) {
		// The controller receives the removed bookmark first. The swipe adapter is then told that
		// its data changed.
		getController().onDeleteClickWithUndo(data);
		refresh();
	}
	

	@Override
	public void refresh() {
		getSwipeAdapter().notifyDataSetChanged();
	}
	
	@Override
	protected QuranBookmarkModel mapCursor(Cursor cursor) {
		// Reads cursor columns by position: 0 is the id, 1 is the surah id, 2 is the verse, 3 is
		// the timestamp in a long, and 4 is the removed flag. The query must return them in this
		// order. The surah-name map is fetched again for every row. A null cursor yields an empty
		// model.
		QuranBookmarkModel bookmark = null;
		if (cursor!= null)
		{
			HashMap<String,String> surahNames = QuranBookmarkController.getSurahNames(getActivity());
			bookmark = new QuranBookmarkModel();
			bookmark.setBookmarkId(cursor.getInt(0));
			bookmark.setBookmarkSuraId(cursor.getString(1));
			bookmark.setBookmarkSuraName(surahNames.get(bookmark.getBookmarkSuraId()));
			bookmark.setBookmarkVerse(cursor.getString(2));			
			bookmark.setBookmarkTimestamp(cursor.getLong(3));
			bookmark.setRemoved(cursor.getInt(4));
			
		} else 
		{
			bookmark = new QuranBookmarkModel();
		}
		return bookmark;
	}
	

	@Override
	protected View getView(final Context context, View convertView, final QuranBookmarkModel data) 
	{
		// The surah id is turned into an index into quranModels, so "2" maps to index 1. The list
		// must therefore hold surah 1 at index 0. A non-numeric id throws NumberFormatException,
		// and an id beyond the list size throws IndexOutOfBoundsException.
		final int listIdx = Integer.parseInt(data.getBookmarkSuraId()) -1;
		final QuranModel mQuran =  getQuranModels().get(listIdx);
		
		// Views and typefaces are created only when a row is new. Recycled rows reuse the holder
		// stored in the view's tag.
		if(convertView == null)
		{
			convertView = getActivity().getLayoutInflater().inflate(R.layout.row_quran_bookmark_item_v2, null);
			final BookmarkHolder holder = new BookmarkHolder();
			
			holder.ll_list_item_bookmark = (ClickableRelativeLayout)convertView.findViewById(R.id.ll_list_item_bookmark);
			holder.bookmark_txt_date = (TextView)convertView.findViewById(R.id.bookmark_txt_date);
			holder.bookmark_txt_surahname = (CustomTextView)convertView.findViewById(R.id.bookmark_txt_surahname);
			holder.bookmark_txt_surahname.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/Times__0.TTF"));
			holder.bookmark_txt_separator = (CustomTextView)convertView.findViewById(R.id.bookmark_txt_separator);
			holder.bookmark_txt_separator.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/Times__0.TTF"));
			holder.bookmark_txt_surahverse = (CustomTextView)convertView.findViewById(R.id.bookmark_txt_surahverse);
			holder.bookmark_txt_surahverse.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/Times__0.TTF"));
			holder.bookmark_surah_img_view = (ImageView)convertView.findViewById(R.id.bookmark_surah_img_view);
			
			convertView.setTag(holder);
			
		}
		BookmarkHolder holder = (BookmarkHolder)convertView.getTag();
		
		// The timestamp is formatted with the bookmark date format, locale code "in", and a true
		// flag, all passed through Factory.
		String date = Factory.getInstance().getDateFormat(data.getBookmarkTimestamp(),
                Constants.QURAN.DATE_FORMAT_TYPE.BOOKMARK_FORMAT,"in",true);
	   	holder.bookmark_txt_date.setText(date);
		holder.bookmark_txt_surahname.setText(data.getBookmarkSuraName());
		holder.bookmark_txt_surahverse.setText(data.getBookmarkVerse());
	
		// Surah image is looked up by drawable name "s<suraId>"
		int id = 0;
	    String suraImageId = "s"+data.getBookmarkSuraId();
	    Field field;
		try {
			field = R.drawable.class.getField(suraImageId);
			id = field.getInt(null);
		} catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			
			e.printStackTrace();
		}
	
	    
	    if(id!=0){
	    
	    holder.bookmark_surah_img_view.setImageResource(id);
	    
	    }
	    // The background selector shows whether the surah is available.
	    if (mQuran.isAvailable()) {
	    	
		    holder.ll_list_item_bookmark.setBackgroundResource(R.drawable.selector_background_available_quran_item);
		    
		} else {
			
			holder.ll_list_item_bookmark.setBackgroundResource(R.drawable.selector_background_unavailable_quran_item);
		
		}
	    
	    // A new callback is installed on every bind so that it captures this row's current surah
	    // and bookmark, not those of the row the view was recycled from.
	    holder.ll_list_item_bookmark.setCallback(new ClickCallback()
		{					
			@Override
			public void onClick(MotionEvent event) {
				
				holder.ll_list_item_bookmark.setPressed(true);		
				getController().validatePath(mQuran, data);
		
			}
		});
	    
	   Log.d("JANE DOE", "Status available : "+mQuran.isAvailable());
		
		
		return convertView;
	
}

	
	
	public void setQuranModels(ArrayList<QuranModel> list){
		this.QuranModels = list;
	}
	
	public ArrayList<QuranModel> getQuranModels(){
		return QuranModels;
	}
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Cursor getmCursor() {
		return mCursor;
	}

	public void setmCursor(Cursor mCursor) {
		this.mCursor = mCursor;
	}

	public FragmentActivity getActivity() {
		return activity;
	}
	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	public QuranBookmarkController getController() {
		return controller;
	}
	
	public void setController(QuranBookmarkController controller) {
		this.controller = controller;
	}

	/**
	 * Caches the row's child views so that getView does not have to look them up again when a row
	 * is recycled.
	 */
	protected static class BookmarkHolder
	{
		ClickableRelativeLayout ll_list_item_bookmark;
		TextView bookmark_txt_date;
		CustomTextView bookmark_txt_surahname;
		CustomTextView bookmark_txt_separator;
		CustomTextView bookmark_txt_surahverse;
		ImageView bookmark_surah_img_view;
	
		
	}

	
}
