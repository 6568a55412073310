/*
 * Applies UI updates to the main card screen in response to numbered messages, which other code
 * posts with a matching `what` code and, for some codes, a payload in `msg.obj`. `handleMessage`
 * dispatches each code to helpers that change the views of the shared `MainFragment`. Most helpers
 * work on `mainListAdapter`. `updateCardUI` replaces that adapter with a new one built from a
 * fresh `CardFilter` cursor, and `refreshListView` swaps a new cursor into the existing adapter.
 * Local cards, such as the welcome, reminder and no-connection cards, are composed by
 * `CardComposer` and added to the adapter just after it is rebuilt. Codes that use the adapter
 * without a null check need an earlier `updateCardUI` to have created it.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.basecardadapter.CustomSwipeDismissAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.ReminderCard;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.utility.CardComposer;
import com.samsung.msci.aceh.utility.CardFilter;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHandler extends Handler {

	/**
	 * Codes are matched against `msg.what`. Senders must put the type each case casts to in
	 * `msg.obj`: a `String` for `WHAT_UPDATE_LOCATION_NAME`, a `Card` for
	 * `WHAT_SET_FAVORITE_TOAST`, `WHAT_ADD_WELCOME_CARD` and `WHAT_ADD_REMINDER_CARD`, and a
	 * `JSONObject` for `WHAT_UPDATE_DIALOG_SHOW`.
	 */
	public static final int WHAT_INIT_MAIN = 1;
	public static final int WHAT_UPDATE_DIALOG_SHOW = 2;
	public static final int WHAT_UPDATE_CARD_MAIN = 3;
	public static final int WHAT_ERROR_REQUEST_MSG = 4;
	public static final int WHAT_SETTING_DATE = 6;
	public static final int WHAT_UPDATE_LOCATION_NAME = 7;
	public static final int WHAT_SHOW_ERROR_LOCATION = 8;
	public static final int WHAT_SET_UNDO = 9;
	public static final int WHAT_UNDO_REMOVE = 10;
	public static final int WHAT_CLEAR_UNDO_VIEW = 11;
	public static final int WHAT_REMOVE_CARD = 12;
	public static final int WHAT_SET_FAVORITE = 13;

	public static final int WHAT_SET_FAVORITE_TOAST = 14;
	public static final int WHAT_SET_FAVORITE_ONCLICK_LISTENER = 15;
	public static final int WHAT_ERROR_REFRESH_FAILED = 16;
	public static final int WHAT_REFRESH_CARD_RESUME = 17;

	public static final int WHAT_ADD_WELCOME_CARD = 18;
	public static final int WHAT_ADD_REMINDER_CARD = 19;
	public static final int WHAT_CARD_REQUEST_FAILED = 20;
	public static final int WHAT_CARD_REMOVE_LOCAL_CARD = 21;
	public static final int WHAT_SET_REMINDER_REMOVE = 22;
	public static final int WHAT_SET_REMINDER_UNDO = 23;
	public static final int WHAT_LEFT_CARD_ADAPTER = 24;
	public static final int WHAT_REFRESH_REMAINING_TIME_REMINDER_CARD = 25;
	public static final int WHAT_UPDATE_CARD_MAIN_REFRESH_COMPLETE = 26;

	public static final int WHAT_LOGOUT_SUCCESS = 27;
	public static final int WHAT_LOGOUT_FAILED = 28;
	public static final int WHAT_NO_CONNECTION = 29;

	/**
	 * Every case reads and writes views through this fragment.
	 */
	private MainFragment mainFragment;
	/**
	 * Stays null until `updateCardUI` first runs, and is replaced by a new instance on every later
	 * call, so code must reread this field rather than keep an old reference.
	 */
	private CardAdapter mainListAdapter;

	/**
	 * The no-argument `super()` binds this handler to the `Looper` of the constructing thread, and
	 * `handleMessage` runs there. Because it touches views, construction belongs on the UI thread.
	 */
	public MainHandler(MainFragment mainFragment) {
		super();
		this.mainFragment = mainFragment;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			case WHAT_INIT_MAIN :
				updateCardUI();

				break;
			case WHAT_UPDATE_CARD_MAIN :

				// Hides the footer left by an earlier failed request before the list is rebuilt
				// with fresh data.
				if (mainFragment.getErrorFooter().isShown()) {
					mainFragment.getErrorFooter().setVisibility(View.GONE);
				}

				updateCardUI();
				getMainFragment().getPullToRefreshLayout().setRefreshComplete();

				// A null reference inside `addReminderCard` is caught, and the refresh spinner is
				// stopped again in the catch so pull-to-refresh ends either way.
				try {
					getMainFragment().getController().addReminderCard();
				} catch (NullPointerException e) {
					getMainFragment().getPullToRefreshLayout().setRefreshComplete();
					Log.e("DEBUG", "error in handleMessage() WHAT_UPDATE_CARD_MAIN : " + e.getLocalizedMessage());
				}
				break;

			case WHAT_ERROR_REQUEST_MSG : {
				// After a failed request the spinner stops first, and the cached cards decide what
				// follows. With at least one cached row, the list is rebuilt from the cache. With
				// no rows or no filter, a single local card with category
				// `NO_CONNECTION_AVAILABLE` is shown instead.
				getMainFragment().getPullToRefreshLayout().setRefreshComplete();

				Cursor c = null;
				CardFilter filter = getMainFragment().getFilter();
				if (filter != null) {
					c = filter.filter();
				}
				if ((c != null) && (c.getCount() > 0)) {
					// Card Exist
					updateCardUI();
					getMainFragment().getController().addReminderCard();
				} else {
					// No Card
					getMainFragment().getErrorFooter().setVisibility(View.GONE);
					Card card = new Card();
					card.setCategoryId("NO_CONNECTION_AVAILABLE");
					addLocalCard(card);
				}
				// This cursor serves only the count check, since `updateCardUI` queries its own,
				// so it is closed in both branches.
				if (c != null) {
					c.close();
				}
			}
				break;

			case WHAT_SETTING_DATE :
				settingDate();
				break;
			case WHAT_UPDATE_LOCATION_NAME :
				getMainFragment().getTvLocationName().setVisibility(View.VISIBLE);
				// After showing the name and hiding the no-location icon, the widget is refreshed
				// through `CommonUtility`.
				getMainFragment().getTvLocationName().setText((String) msg.obj);
				getMainFragment().getIvNoLocation().setVisibility(View.GONE);
				CommonUtility.updateWidget(getMainFragment().getController().getContext());
				break;

			case WHAT_SHOW_ERROR_LOCATION :
				getMainFragment().getTvLocationName().setVisibility(View.GONE);
				getMainFragment().getIvNoLocation().setVisibility(View.VISIBLE);
				break;
			case WHAT_SET_UNDO :
				// `refreshListView` swaps a cursor into the existing adapter, so it is skipped
				// while no adapter has been built yet.
				if (mainListAdapter != null) {
					refreshListView();
				}
				getMainFragment().getUndoView().setVisibility(View.VISIBLE);
				break;

			case WHAT_UNDO_REMOVE :
				if (mainListAdapter != null) {
					refreshListView();
				}

				clearUndoView();
				break;
			case WHAT_CLEAR_UNDO_VIEW :
				clearUndoView();
				// The preference save needs a `Context`, so it is skipped when the fragment is
				// detached. The undo bar is hidden regardless.
				if (getMainFragment().getActivity() != null) {

					PreferenceUtility.getInstance().savePreference(getMainFragment().getActivity(),
						"SP_REMINDER_TYPE", ReminderCard.REMINDER_TYPE_NO);
				}
				break;

			case WHAT_REMOVE_CARD :
				if (getMainFragment().getRecentCard() != null) {
					getMainFragment().setRecentCard(null);
				}
				break;

			case WHAT_SET_FAVORITE :
				// `msg.obj` is a list with the `Card` at index 0 and the `ImageView` holding its
				// favorite icon at index 1.
				ArrayList<Object> cardImageView = (ArrayList<Object>) msg.obj;
				setAsFavorite(cardImageView);
				if (mainListAdapter != null) {
					refreshListView();
				}

				break;
			case WHAT_SET_FAVORITE_TOAST :
				Card card = (Card) msg.obj;
				showToastOnFavorite(card);

				break;
			case WHAT_REFRESH_CARD_RESUME :
				if (mainListAdapter != null) {
					refreshListView();
				}
				break;
			case WHAT_ADD_WELCOME_CARD :
				Card welcomCard = (Card) msg.obj;
				addLocalCard(welcomCard);

				break;
			case WHAT_ADD_REMINDER_CARD :

				// A reminder card is added only when none is in the adapter yet and the card
				// search page is closed. Otherwise any existing reminder card has its remaining
				// time recomputed, so a second one is not added.
				if (!isReminderCardExists() && getMainFragment().getController().isCardSearchPageClosed()) {
					Card reminderCard = (Card) msg.obj;
					addLocalCard(reminderCard);
				} else {
					updateReminderTimeUI();
				}

				break;

			case WHAT_CARD_REMOVE_LOCAL_CARD :
				// Requires an adapter created by an earlier `updateCardUI` call.
				mainListAdapter.cleanAllLocalCards();
				break;

			case WHAT_SET_REMINDER_REMOVE :
				getMainFragment().getUndoView().setVisibility(View.VISIBLE);
				break;

			case WHAT_SET_REMINDER_UNDO :
				// Restores the reminder card the fragment kept for undo, stores
				// `KEY_HOLD_REMINDER` as true and redraws. The undo bar is hidden even when no
				// adapter exists.
				if (mainListAdapter != null) {
					mainListAdapter.addLocalCard(getMainFragment().getRemindercardundo());
					PrayertimePreferencesUtility.getInstance().saveData(getMainFragment().getActivity(),
						"KEY_HOLD_REMINDER", true);
					mainListAdapter.refresh();
				}
				clearUndoView();
				break;
			case WHAT_LEFT_CARD_ADAPTER :
				clearUndoView();
				break;
			case WHAT_REFRESH_REMAINING_TIME_REMINDER_CARD :
				updateRemainingTime();
				break;
			case WHAT_UPDATE_DIALOG_SHOW :
				JSONObject jsonObject = (JSONObject) msg.obj;
				showUpdateDialog(jsonObject);
				break;
			// Acts like `WHAT_UPDATE_CARD_MAIN` but does not rebuild the list or log the caught
			// exception.
			case WHAT_UPDATE_CARD_MAIN_REFRESH_COMPLETE:
				if (mainFragment.getErrorFooter().isShown()) {
					mainFragment.getErrorFooter().setVisibility(View.GONE);
				}
				getMainFragment().getPullToRefreshLayout().setRefreshComplete();
				try {
					getMainFragment().getController().addReminderCard();
				} catch (NullPointerException e) {
					getMainFragment().getPullToRefreshLayout().setRefreshComplete();
				}
				break;
			// These three cases cast the controller's activity to `MainActivity`, so they depend
			// on the fragment being hosted there.
			case WHAT_LOGOUT_SUCCESS : {
				((MainActivity) getMainFragment().getController().getActivity()).onLogoutSuccess();
				updateCardUI();
			}
				break;
			case WHAT_LOGOUT_FAILED : {
				((MainActivity) getMainFragment().getController().getActivity()).onLogOutFailed();
			}
				break;
			case WHAT_NO_CONNECTION : {
				((MainActivity) getMainFragment().getController().getActivity()).showToastNoConnection();
			}
				break;
			default :
				break;
		}
	}

	/**
	 * Scans the adapter for an item whose card category is `REMINDER_CARD`, skipping null items,
	 * cards and categories. Requires `mainListAdapter` to be non-null.
	 */
	private boolean isReminderCardExists() {
		for (int i = 0; i < mainListAdapter.getCount(); i++) {
			com.samsung.msci.aceh.view.ui.CardDisplay cardDisplay =
				(com.samsung.msci.aceh.view.ui.CardDisplay) mainListAdapter.getItem(i);
			if ((cardDisplay != null) && (cardDisplay.getCard() != null)
				&& (cardDisplay.getCard().getCategoryId() != null)
				&& "REMINDER_CARD".equals(cardDisplay.getCard().getCategoryId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same match as `isReminderCardExists`, then casts the matched item to `ReminderCard`
	 * and updates its remaining time in place.
	 */
	private void updateReminderTimeUI() {
		for (int i = 0; i < mainListAdapter.getCount(); i++) {
			com.samsung.msci.aceh.view.ui.CardDisplay cardDisplay =
				(com.samsung.msci.aceh.view.ui.CardDisplay) mainListAdapter.getItem(i);
			if ((cardDisplay != null) && (cardDisplay.getCard() != null)
				&& (cardDisplay.getCard().getCategoryId() != null)
				&& "REMINDER_CARD".equals(cardDisplay.getCard().getCategoryId())) {
				ReminderCard reminderCard = (ReminderCard) mainListAdapter.getItem(i);
				if (reminderCard != null) {
					reminderCard.setRemainingTime();
				}
			}
		}
	}

	/**
	 * Builds a view-backed `CardDisplay`, then calls `updateCardUI` before adding it, so the card
	 * goes into the new adapter instead of the one being replaced. A null card or a detached
	 * fragment does nothing. Parse, I/O and null-pointer failures are printed and the card is
	 * dropped.
	 */
	private void addLocalCard(Card card) {
		try {
			Context context = getMainFragment().getActivity();
			if ((card != null) && (context != null)) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				com.samsung.msci.aceh.view.ui.CardDisplay cardDisplay =
					CardComposer.getComposer().compose(card, inflater, context);
				updateCardUI();
				mainListAdapter.addLocalCard(cardDisplay);
				mainListAdapter.refresh();

			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message follows the card's current favorite flag.
	 */
	private void showToastOnFavorite(Card card) {
		if (card.isFavorited()) {
			Toast.makeText(mainFragment.getActivity(),
				mainFragment.getResources().getString(R.string.main_favorited), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mainFragment.getActivity(),
				mainFragment.getResources().getString(R.string.main_unfavorited), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-queries the filter and swaps the new cursor into the current adapter. `swapCursor`
	 * returns the previous cursor, which is closed here once the adapter no longer uses it. With
	 * no filter the list is left unchanged.
	 */
	private void refreshListView() {
		Cursor c = null;
		CardFilter filter = getMainFragment().getFilter();
		if (filter != null) {
			c = filter.filter();
			Cursor leftCard = mainListAdapter.swapCursor(c);
			mainListAdapter.refresh();
			if (leftCard != null) {
				leftCard.close();
			}
		}
	}

	/**
	 * The icon depends on the favorite flag: `icon_fav_unfocus` when the flag is set,
	 * `selector_favorite` otherwise.
	 */
	private void setAsFavorite(ArrayList<Object> cardImageView) {
		Card card = (Card) cardImageView.get(0);
		ImageView ivFav = (ImageView) cardImageView.get(1);

		if (card.isFavorited()) {
			ivFav.setImageResource(R.drawable.icon_fav_unfocus);
		} else {
			ivFav.setImageResource(R.drawable.selector_favorite);
		}
	}

	/**
	 * Reads `latestURL`, `latestURLOther`, `latestVersion` and `status`. A missing key makes
	 * `getString` throw `JSONException` before `show()`, so no dialog appears. A status of
	 * `EXPIRED`, in any letter case, makes the update forced.
	 */
	private void showUpdateDialog(JSONObject jsonObject) {
		String[] str = new String[2];
		try {
			str[0] = jsonObject.getString("latestURL");
			str[1] = jsonObject.getString("latestURLOther");
			String latestVersion = jsonObject.getString("latestVersion");
			boolean isExpired = jsonObject.getString("status").equalsIgnoreCase("EXPIRED");

			TextView textViewDialogTitle = mainFragment.getUpdateVersionDialog().getTextViewDialogTitle();

			TextView textViewDialog = mainFragment.getUpdateVersionDialog().getTextViewDialog();
			TextView textViewDialogVersion = mainFragment.getUpdateVersionDialog().getTextViewDialogVersion();

			Button buttonA = mainFragment.getUpdateVersionDialog().getButtonA();
			Button buttonB = mainFragment.getUpdateVersionDialog().getButtonB();

			// The message is always filled here. The title and the soft-update text appear only
			// for a non-empty version, and the forced branch below overwrites that text.
			if (latestVersion != null) {
				textViewDialog
					.setText(String.format(
						getMainFragment().getController().getActivity()
							.getString(R.string.mainapp_versioning_expired), latestVersion));

				if (!"".equals(latestVersion)) {
					textViewDialogTitle.setVisibility(View.VISIBLE);
					textViewDialogTitle.setText(mainFragment.getController().getActivity()
						.getString(R.string.mainapp_main_update_version_title));
					/* set string dialogversion */
					textViewDialogVersion.setText(mainFragment.getController().getActivity()
						.getString(R.string.mainapp_main_update_dialog_soft));

				} else {
					textViewDialogTitle.setVisibility(View.GONE);
				}

			}

			// Final copies for the listener. The update button opens the first URL in a viewing
			// activity and does nothing when that URL is null or empty.
			final String str0 = str[0];
			final String str1 = str[1];

			buttonB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((str0 != null) && !"".equals(str0)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str0));
						getMainFragment().getController().getActivity().startActivity(intent);
					}
				}
			});

			// In the forced case the text changes to the forced message, `buttonA` becomes a
			// cancel button that finishes the activity, and the static
			// `MainFragment.isForceUpdate` is set.
			if (isExpired) {
				textViewDialogVersion.setText(mainFragment.getController().getActivity()
					.getString(R.string.mainapp_main_update_dialog_force));

				buttonB.setText(mainFragment.getController().getActivity().getString(R.string.update));
				buttonA.setText(mainFragment.getController().getActivity().getString(R.string.cancel).toUpperCase());
				buttonA.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainFragment.getController().getActivity().finish();
					}
				});
				MainFragment.isForceUpdate = true;
			} else {
				buttonA.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mainFragment.getUpdateVersionDialog().dismiss();
					}
				});
			}

			// Since the dialog cannot be cancelled, Back is handled in this key listener. It
			// dismisses the dialog and finishes the activity in both modes, and returning false
			// leaves the event unconsumed.
			mainFragment.getUpdateVersionDialog().setCancelable(false);
			mainFragment.getUpdateVersionDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mainFragment != null) {
							if (mainFragment.getUpdateVersionDialog() != null) {
								mainFragment.getUpdateVersionDialog().dismiss();
							}
						}

						if (getMainFragment() != null && getMainFragment().getActivity() != null) {
							getMainFragment().getActivity().finish();
						}

					}
					return false;
				}

			});
			mainFragment.getUpdateVersionDialog().show();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the whole list. It takes a new cursor, which is null when there is no filter, and
	 * installs a fresh adapter. Only after that does it close the old adapter's cursor, unless
	 * that is the same cursor, so the list has already moved off it. It then reattaches the scroll
	 * listener and resets the header. A null reference stops the spinner and is logged.
	 */
	private void updateCardUI() {

		try {
			Cursor c = null;
			CardFilter filter = getMainFragment().getFilter();
			if (filter != null) {
				c = filter.filter();
			}
			CardAdapter oldAdapter = mainListAdapter;
			mainListAdapter =
				new CardAdapter(getMainFragment().getController().getActivity(), c, getMainFragment()
					.getController());
			// The swipe wrapper receives the card adapter as both arguments and is linked back
			// through `setSwipeAdapter`. The list view itself gets the `CardAdapter`, not the
			// wrapper.
			SwipeDismissAdapter adapter = new CustomSwipeDismissAdapter(mainListAdapter, mainListAdapter);
			mainListAdapter.setSwipeAdapter(adapter);
			adapter.setAbsListView(getMainFragment().getmListView());
			getMainFragment().getmListView().setAdapter(mainListAdapter);
			if ((oldAdapter != null) && (oldAdapter.getCursor() != null) && (oldAdapter.getCursor() != c)) {
				oldAdapter.getCursor().close();
			}
			getMainFragment().getmListView().setOnScrollListener(onScrollListener);
			getMainFragment().getmListView().resetHeaderPos();
		} catch (NullPointerException e) {
			getMainFragment().getPullToRefreshLayout().setRefreshComplete();
			Log.e("DEBUG", "null in updateCardUI() : " + e.getMessage());
		}
	}

	/**
	 * Shows today's Gregorian date formatted for the `id` locale. For the Hijri date it shifts
	 * today by the user's Hijri adjustment in days and converts the result with Joda's
	 * `IslamicChronology`.
	 */
	private void settingDate() {

		if (getMainFragment().getActivity() != null) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat =
				new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("id"));
			getMainFragment().getTvGregorianDate().setText(dateFormat.format(calendar.getTime()));

			int adjustment =
				PrayerTimeUtility.getHijriAdjustment(getMainFragment().getActivity());
			calendar.add(Calendar.DAY_OF_MONTH, adjustment);

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// `Calendar` months start at 0 and Joda months start at 1, hence the +1 below.
			int monthMinus = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			DateTime dateTimeJoda =
				new DateTime(year, monthMinus + 1, day, 0, 0, 0,
					GregorianChronology.getInstance());
			DateTime hijriDate = dateTimeJoda.withChronology(IslamicChronology.getInstance());
			// Subtracting the adjustment again gives the unshifted weekday as 0 to 6 from Joda's
			// Monday=1. Today Wednesday with adjustment +1 shifts to Thursday (4), so 4-1-1 = 2.
			// Today Sunday with +1 shifts to Monday (1), so 1-1-1 = -1, which the loop lifts to 6.
			int position = hijriDate.getDayOfWeek() - 1 - adjustment;
			if (position < 0) {
				while (position <= 0) {
					position = position + 7;
				}
			}
			if (position >= 7) {
				position = position % 7;
			}
			String dayString =
				getMainFragment().getActivity().getResources().getStringArray(R.array.hijri_day)[position];
			// Joda Hijri months start at 1, so month 1 reads index 0.
			String month =
				getMainFragment().getActivity().getResources()
					.getStringArray(R.array.hijri_months_of_year)[hijriDate.getMonthOfYear() - 1];
			int dayMonth = hijriDate.getDayOfMonth();
			int hijriYear = hijriDate.getYear();

			getMainFragment().getTvHijriDate()
				.setText(dayString + ", " + String.valueOf(dayMonth) + " " + month + " " + String.valueOf(hijriYear)
					+ " H");
		}
	}

	public MainFragment getMainFragment() {
		return mainFragment;
	}

	/**
	 * `updateCardUI` reattaches this listener after each rebuild. `touch` is set when a finger
	 * scroll starts and is consumed by the next `onScroll`, so scrolls not begun by touch leave
	 * the undo bar and footer alone.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private boolean touch = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				touch = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Forwards the scroll to the list view's own handler whenever the adapter can build a
			// view for position 0.
			if ((getMainFragment().getmListView() != null)
				&& (getMainFragment().getmListView().getAdapter().getView(0, null, getMainFragment().getmListView()) != null)) {
				getMainFragment().getmListView().onScroll();
			}

			if (touch) {
				touch = false;

				// On a user scroll the error footer is hidden unless the first item is at the top,
				// and any undo bar is dismissed.
				if (getMainFragment().getmListView().getFirstVisiblePosition() != 0) {
					getMainFragment().getErrorFooter().setVisibility(View.GONE);
				}
				clearUndoView();
			}
		}
	};

	private void clearUndoView() {
		getMainFragment().getUndoView().setVisibility(View.GONE);
	}

	/**
	 * The remaining time is refreshed by rebuilding the whole list, not by updating the reminder
	 * card in place.
	 */
	private void updateRemainingTime() {
		updateCardUI();
	}

}
