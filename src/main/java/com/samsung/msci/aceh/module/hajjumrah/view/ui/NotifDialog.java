/*
 * Shows a borderless dialog on a transparent window with a title, a description or a custom
 * content view, and either one button or a pair of buttons, and passes button taps to a ClickEvent
 * callback. Content comes in one of two ways: the string constructors store values through setText
 * into fields, while the map constructors copy a keyed map. onCreate inflates the layout and picks
 * the matching initUI overload from isUsingMap. The show mode, custom content view and text must
 * all be set before onCreate, because only the initUI step copies them into the views.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Taps on the layout's buttons arrive through View.OnClickListener; the DialogInterface callback
 * has an empty body.
 */
public class NotifDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnClickListener {
	private CustomTextView tvLoginTitle;
	private CustomTextView tvLoginError;
	/**
	 * By the mapping in onClick, button 1 is the single button, button 2 the positive one and
	 * button 3 the negative one.
	 */
	private CustomTextView rtv_button_1, rtv_button_2, rtv_button_3;
	private LinearLayout ll_two_button;

	/**
	 * The button labels stay null unless setText reaches them, for example when the varargs
	 * constructor receives fewer than five strings.
	 */
	private String button_1_text = null;
	private String button_2_text = null;
	private String button_3_text = null;
	private String title;
	private String description;
	private ClickEvent clickEvent;
	private show Show;
	private LinearLayout ll_view;
	private LinearLayout ll_view_content;
	/**
	 * True only in the map constructors, where it makes onCreate call initUI(true) and read from
	 * hashMap instead of the text fields.
	 */
	private boolean isUsingMap;
	/**
	 * Each index constant selects a key here, so KEY_MAP[KEY_POSITIVE_BUTTON_INDEX] is "PSBT1",
	 * the label for button 2 in SHOW_TWO mode. The indices are static but not final, so
	 * reassigning one changes which key initUI reads.
	 */
	public static final String[] KEY_MAP = new String[] { "TITLE", "DESC","PSTV0", "PSBT1","NGTV1"};
	public static int KEY_TITLE_INDEX = 0;
	public static int KEY_DESCRIPTION_INDEX = 1;
	public static int KEY_SINGLE_BUTTON_INDEX = 2;
	public static int KEY_POSITIVE_BUTTON_INDEX = 3;
	public static int KEY_NEGATIVE_BUTTON_INDEX = 4;
	/**
	 * Filled by init with a new HashMap copy, so later changes to the caller's map do not reach
	 * the dialog.
	 */
	private Map<String, String> hashMap;
	
	
	public enum show {
		SHOW_ONE, SHOW_TWO
	}

	public enum stringLoc {
		TITLE, DESC, BT1, BT2, BT3,
	}

	public interface ClickEvent {
		void onSingleClick();
		void onPositiveClick();
		void onNegativeClick();
	}
	
	/**
	 * Uses single-button mode and passes an empty string for every location through setText.
	 */
	public NotifDialog(Activity context) {
		super(context);
		setShow(show.SHOW_ONE);
		isUsingMap = false;
		setText("", stringLoc.BT1);
		setText("", stringLoc.BT2);
		setText("", stringLoc.BT3);
		setText("", stringLoc.DESC);
		setText("", stringLoc.TITLE);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e("NOTIF_DIALOG", "onRestoreInstanceState");
	}
	@Override
	public Bundle onSaveInstanceState() {
		Log.e("NOTIF_DIALOG", "onSaveInstanceState");
		return super.onSaveInstanceState();
	}
	/**
	 * The strings are read in the order title, description, button 1, button 2, button 3. With
	 * three strings, data[3] throws, so BT2 and BT3 keep their null defaults.
	 */
	public NotifDialog(FragmentActivity context, show button, String... data) {
		super(context);
		setShow(button);
		isUsingMap = false;
		
		try {
			setText(data[0], stringLoc.TITLE);
			setText(data[1], stringLoc.DESC);
			setText(data[2], stringLoc.BT1);
			setText(data[3], stringLoc.BT2);
			setText(data[4], stringLoc.BT3);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("DEBUG", "this is intentionally to be called");
		}
	}
	public NotifDialog(FragmentActivity context, show button,
			Map<String, String> hashMap) {
		super(context);
		setShow(button);
		isUsingMap = true;
		init(hashMap);
	}

	public NotifDialog(Context context, show button, Map<String, String> hashMap) {
		super(context);
		setShow(button);
		isUsingMap = true;
		init(hashMap);
	}

	private void init(Map<String, String> hashMap) {
		this.hashMap = new HashMap<String, String>(hashMap);
	}

	/**
	 * Finds the views, fills them from the map, and wires the click listeners. A missing map key
	 * gives null, which skips the title or description but is still passed to a button's setText.
	 */
	private void initUI(boolean isUsingHashMap) {
		try {
			if (isUsingHashMap) {
				tvLoginTitle = (CustomTextView) findViewById(R.id.tvLoginTitle);
				tvLoginError = (CustomTextView) findViewById(R.id.tvLoginError);
				rtv_button_1 = (CustomTextView) findViewById(R.id.rtv_button_1);
				rtv_button_2 = (CustomTextView) findViewById(R.id.rtv_button_2);
				rtv_button_3 = (CustomTextView) findViewById(R.id.rtv_button_3);
				ll_two_button = (LinearLayout) findViewById(R.id.ll_two_button);
				ll_view_content = (LinearLayout) findViewById(R.id.linearLayout1);
				String title = hashMap.get(KEY_MAP[KEY_TITLE_INDEX]);
				
				if(title != null){
					tvLoginTitle.setText(title);
				}
				String desc = hashMap.get(KEY_MAP[KEY_DESCRIPTION_INDEX]);
				// A custom content view replaces every child of linearLayout1, so the map's
				// description is never shown in that case.
				if (getCustomContentView() != null){
					ll_view_content.removeAllViews();
					ll_view_content.addView(getCustomContentView());
				}else {
					if(desc != null){
						tvLoginError.setText(desc);
					}
				}
				if (getShow() == show.SHOW_ONE) {
					rtv_button_1.setVisibility(View.VISIBLE);
					rtv_button_1.setText(hashMap.get(KEY_MAP[KEY_SINGLE_BUTTON_INDEX]));
				}
				if (getShow() == show.SHOW_TWO) {
					ll_two_button.setVisibility(View.VISIBLE);
					rtv_button_2.setText(hashMap.get(KEY_MAP[KEY_POSITIVE_BUTTON_INDEX]));
					rtv_button_3.setText(hashMap.get(KEY_MAP[KEY_NEGATIVE_BUTTON_INDEX]));
				}
				setOnClick();
			} else {
				Log.d("DEBUG","initUI(boolean isUsingHashMap) : need to pass true");
			}
		} catch (NullPointerException e) {
			Log.e("DEBUG", "initUI(boolean isUsingHashMap) : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns null for TITLE and DESC. Before onCreate the button fields are still null.
	 */
	public CustomTextView getButton(stringLoc where) {
		CommonUtility.throwNullMessage(where);
		switch (where) {
		case BT1:
			CommonUtility.throwNullMessage(rtv_button_1);
			return rtv_button_1;
		case BT2:
			CommonUtility.throwNullMessage(rtv_button_2);
			return rtv_button_2;
		
		case BT3:
			CommonUtility.throwNullMessage(rtv_button_3);
			return rtv_button_3;
		default:
			break;
		}
		return null;
	}

	/**
	 * Only the buttons that the current mode shows are given this dialog as listener.
	 */
	private void setOnClick() {
		if (getShow() == show.SHOW_ONE) {
			rtv_button_1.setOnClickListener(this);
		}
		if (getShow() == show.SHOW_TWO) {
			rtv_button_2.setOnClickListener(this);
			rtv_button_3.setOnClickListener(this);
		}
	}

	/**
	 * Does the same as the map variant but reads the fields set by setText, and has no custom
	 * content view or NullPointerException handling.
	 */
	private void initUI() {
		tvLoginTitle = (CustomTextView) findViewById(R.id.tvLoginTitle);
		tvLoginError = (CustomTextView) findViewById(R.id.tvLoginError);
		rtv_button_1 = (CustomTextView) findViewById(R.id.rtv_button_1);
		rtv_button_2 = (CustomTextView) findViewById(R.id.rtv_button_2);
		rtv_button_3 = (CustomTextView) findViewById(R.id.rtv_button_3);
		ll_two_button = (LinearLayout) findViewById(R.id.ll_two_button);

		if (title != null)
			tvLoginTitle.setText(title);
		if (description != null)
			tvLoginError.setText(description);

		if (getShow() == show.SHOW_ONE) {
			rtv_button_1.setVisibility(View.VISIBLE);
			rtv_button_1.setText(button_1_text);
		}
		if (getShow() == show.SHOW_TWO) {
			ll_two_button.setVisibility(View.VISIBLE);
			rtv_button_2.setText(button_2_text);
			rtv_button_3.setText(button_3_text);
		}
		setOnClick();
	}

	/**
	 * Set the text for the given location (title, description or a button)
	 * 
	 * @param value
	 * @param where 
	 */
	public void setText(CharSequence value, stringLoc where) {
		// The value is stored only when the null check returns true.
		if(CommonUtility.throwNullMessage(value))
			switch (where) {
			case BT1:
	            button_1_text = (String) value;
	            break;
	        case BT2:
	            button_2_text = (String) value;
	            break;
	        case BT3:
	            button_3_text = (String) value;
	            break;
	        case TITLE:
	        	title = (String) value;
	        	break;
	        case DESC:
	        	description = (String) value;
	        	break;
	        default:
	            break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView. findViewById in initUI works
		// only after the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notif_dialog);
		ColorDrawable dColor = new ColorDrawable(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(dColor);

		if (!isUsingMap)
			initUI();
		else
			initUI(isUsingMap);
	}

	@Override
	public void onClick(View v) {
		// Picks the callback by the tapped view's id, and does nothing while no ClickEvent is set.
		if (v.getId() == R.id.rtv_button_1) {
			if(getClickEvent()!= null)
				getClickEvent().onSingleClick();
		} else if (v.getId() == R.id.rtv_button_2) {
			if(getClickEvent()!= null)
				getClickEvent().onPositiveClick();
		} else if (v.getId() == R.id.rtv_button_3) {
			if(getClickEvent()!= null)
				getClickEvent().onNegativeClick();
		}
	}

	public void setClickEvent(ClickEvent clickEvent) {
		if(CommonUtility.throwNullMessage(clickEvent))
			this.clickEvent = clickEvent;
	}

	public ClickEvent getClickEvent() {
		return clickEvent;
	}

	public show getShow() {
		return Show;
	}

	public void setShow(show show) {
		if(CommonUtility.throwNullMessage(show))
			Show = show;
	}
	
	/**
	 * Read only during onCreate, so a view set after the dialog is created is never shown.
	 */
	public void setCustomContentView(LinearLayout customRelativeLayout){
		if(CommonUtility.throwNullMessage(customRelativeLayout))
			this.ll_view = customRelativeLayout;
	}
	public LinearLayout getCustomContentView(){
		return ll_view;
	}

	public CustomTextView getTvLoginTitle() {
		return tvLoginTitle;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
