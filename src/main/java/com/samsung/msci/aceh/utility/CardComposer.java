/*
 * Turns a Card into the CardDisplay that draws it. Cards of the built-in categories, such as
 * welcome, reminder or offline cards, get their own display class. Every other card has its JSON
 * content parsed with a shared Jackson ObjectMapper into view containers for the thumbnail and
 * text, plus a list of CardType actions. One composer is shared through getComposer.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.view.LayoutInflater;

import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.LocalCardDisplay;
import com.samsung.msci.aceh.model.NullCardDisplay;
import com.samsung.msci.aceh.model.ReminderCard;
import com.samsung.msci.aceh.model.WelcomeCardDisplay;
import com.samsung.msci.aceh.view.ui.CardDisplay;
import com.samsung.msci.aceh.view.ui.ImageViewContainer;
import com.samsung.msci.aceh.view.ui.TextViewContainer;
import com.samsung.msci.aceh.view.ui.ViewContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CardComposer {
	/**
	 * Keys of the card content JSON object read by compose and parseContent.
	 */
	public static final String KEY_TEXT = "text";
	public static final String KEY_THUMBNAIL = "urlThumb";
	public static final String KEY_ACTION = "action";
	/**
	 * Prefixes of a Module action value that select the target.
	 */
	public static final String KEY_MODULE_QURAN = "QS";
	public static final String KEY_MODULE_MAP = "MAP";
	
	/**
	 * Keys inside each action object; each recognised key creates one CardType.
	 */
	public static final String KEY_ACTIONTYPE_SHARE = "Share";
	public static final String KEY_ACTIONTYPE_DOWNLOAD = "Download";
	public static final String KEY_ACTIONTYPE_PLAY = "Play";
	public static final String KEY_ACTIONTYPE_MODULE = "Module";
	// card variant
	public static final String VARIANT_TITLE = "TEXT";
	public static final String VARIANT_MAPTEXT = "MAP_TEXT";

	private static CardComposer composer;

	private static ObjectMapper mapper = new ObjectMapper();

	public static CardComposer getComposer() {
		if (composer == null) {
			composer = new CardComposer();
		}
		return composer;
	}

	private CardComposer() {

	}

	/**
	 * Compose a card object according to the actual view object.
	 * 
	 * @param card
	 *            Card object from server.
	 * @param inflater
	 *            Layout inflater used to draw the card.
	 * @param context
	 *            Application context.
	 */
	@SuppressWarnings("unchecked")
	public CardDisplay compose(Card card, LayoutInflater inflater, Context context) throws JsonParseException,
			JsonMappingException, IOException {
		if (card == null) {
			return null;
		}

		CardDisplay cardDisplay = null;
		// The category id must not be null here; these built-in category ids are checked first and
		// skip JSON parsing.
		if (card.getCategoryId().equals("NO_CONNECTION_AVAILABLE")) {
			cardDisplay = new NullCardDisplay(context, inflater, card);
			return cardDisplay;
		} else if (card.getCategoryId().equals("WELCOME_CARD")) {
			cardDisplay = new WelcomeCardDisplay(context, inflater, card);
			return cardDisplay;

		} else if (card.getCategoryId().equals("REMINDER_CARD")) {
			cardDisplay = new ReminderCard(context, inflater, card);
			return cardDisplay;
		} else if (card.getCategoryId().equals("GREETING_CARD")
				|| card.getCategoryId().equals("PARTNER_INFO_CARD")
				|| card.getCategoryId().equals("TRIAL_REMOVE_CARD")
				|| card.getCategoryId().equals("GESTURE_AND_ACTION_INFO_CARD")) {
			cardDisplay = new LocalCardDisplay(context, inflater, card);
			return cardDisplay;
		} else {

			cardDisplay = new CardDisplay(context, inflater, card);
			String nativeContent = card.getContent();
			// No content, or the literal text null, gives a plain CardDisplay without containers
			// or actions.
			if (nativeContent != null && !nativeContent.equals("null")) {

				// The content must be a JSON object; malformed JSON throws the declared Jackson or
				// IO exceptions to the caller.
				Map<String, Object> contentMap = mapper.readValue(nativeContent,
						mapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class));
				if (contentMap != null) {
					// action must be a JSON array of objects, which is the unchecked cast the
					// method suppresses warnings for.
					List<Map<String, Object>> actionList = (List<Map<String, Object>>) contentMap.get(KEY_ACTION);
					cardDisplay.setViewContainers(parseContent(context, contentMap, card));
					if (actionList != null) {
						cardDisplay.setCardTypes(parseAction(actionList, context, card));
					}
				}
			}
			return cardDisplay;
		}
	}

	private List<ViewContainer> parseContent(Context context, Map<String, Object> map, Card card) {
		List<ViewContainer> viewList = new ArrayList<ViewContainer>();
		// Entries come in HashMap order, so the thumbnail and text containers need not follow the
		// JSON order; other keys, action included, add nothing.
		Set<Entry<String, Object>> entries = map.entrySet();
		for (Entry<String, Object> entry : entries) {
			Object o = entry.getValue();
			String key = entry.getKey();
			if (KEY_THUMBNAIL.equals(key)) {
				ImageViewContainer sub = new ImageViewContainer((String) o, card.getCategoryId(), context,
						card.getCardId(), card.getVariant());
				viewList.add(sub);
			} else if (KEY_TEXT.equals(key) && !"".equals(o)) {
				TextViewContainer sub = new TextViewContainer((String) map.get(key), context, card
						.getCategoryId(), card.getDetailUrl(), card.getTitle(), card.isFavorited(), card.getCardId(),
						card);
				viewList.add(sub);
			}
		}
		return viewList;
	}

	private List<CardType> parseAction(List<Map<String, Object>> list, Context context, Card card) {
		List<CardType> actionList = new ArrayList<CardType>();
		for (Map<String, Object> map : list) {
			Set<Entry<String, Object>> entries = map.entrySet();
			for (Entry<String, Object> entry : entries) {
				Object o = entry.getValue();
				String key = entry.getKey();
				CardType sub = null;
				if (KEY_ACTIONTYPE_SHARE.equals(key)) {
					sub = new ShareableCardType(o.toString(), card);
				} else if (KEY_ACTIONTYPE_DOWNLOAD.equals(key)) {
					sub = new DownloadCardType(card.getVariant(), (String) o, context);
				} else if (KEY_ACTIONTYPE_PLAY.equals(key)) {
					sub = new PlayCardType((String) o, context);
				} else if (KEY_ACTIONTYPE_MODULE.equals(key)) {
					// A Module value has the form prefix:a:b, e.g. QS:2:255 becomes
					// GotoQuranCardType(2, 255) and MAP:x:y becomes MapCardType with x and y; an
					// unknown prefix creates nothing.
					String[] value = o.toString().split(":");
					if (KEY_MODULE_QURAN.equals(value[0])) {
						sub = new GotoQuranCardType(Integer.parseInt(value[1]), Integer.parseInt(value[2]), context);
					} else if (KEY_MODULE_MAP.equals(value[0])) {
						sub = new MapCardType(card.getVariant(), value[1], value[2]);
					}
				}
				// unknown action types are skipped
				if (sub != null) {
					actionList.add(sub);
				}
			}
		}
		// Layout is adjusted only when there are several actions, each getting its index and the
		// total, e.g. three actions get (0,3), (1,3) and (2,3).
		if (actionList.size() > 1) {
			for (int i = 0; i < actionList.size(); i++) {
				CardType current = actionList.get(i);
				current.adjustLayout(i, actionList.size());
			}
		}

		return actionList;
	}
}
