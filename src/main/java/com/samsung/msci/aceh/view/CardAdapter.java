/*
 * Card adapter with the favorite icon enabled, using a MainController as both the favorite
 * callback and the removal handler. It decides what a swipe dismissal does for each card type.
 */
package com.samsung.msci.aceh.view;

import android.content.Context;
import android.database.Cursor;

import com.samsung.msci.aceh.controller.MainController;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.util.HashMap;
import java.util.Map;

public class CardAdapter extends BaseCardAdapter {

	private MainController mainController;
	private Context context;
	public CardAdapter(Context context, Cursor cursor,
			MainController mainController) {
		super(context, cursor, mainController, true);
		this.mainController = mainController;
		this.context = context;
	}

	@Override
	protected void onCardRemoved(int position) {
		// Dismissed positions are one ahead of this adapter's items, so position 3 removes item 2.
		int startPos = 1;
		final CardDisplay card = (CardDisplay) getItem(position - startPos);
		if (card != null) {
			Map<String, String> value = new HashMap<String, String>();
			value.put("CARD_CATEGORY", card.getCard().getCategoryId());
			AnalyticUtility.logAnalytics("CARD_REMOVE", value, context);
			// Welcome cards live only in the local list, so removing them there is enough.
			// Reminder cards also save false under KEY_HOLD_REMINDER and tell the controller.
			if ("WELCOME_CARD".equals(card.getType())) {
				removeLocalCard(card);
				refresh();
			} else if ("REMINDER_CARD".equals(card.getType())) {
				PrayertimePreferencesUtility.getInstance().saveData(context, "KEY_HOLD_REMINDER", false);
				mainController.setReminderRemove(card, position - startPos);
				removeLocalCard(card);
				refresh();
			} else {
				// Other cards come from the cursor: the row is hidden in the wrapper and the list
				// is refreshed before the controller is asked to remove the card.
				cursor.blockRow(position - startPos);
				refresh();
				
				mainController.removeCard(card, position - startPos);
				mainController.changeRemoved();
				
			}
		}
	}
	
}
