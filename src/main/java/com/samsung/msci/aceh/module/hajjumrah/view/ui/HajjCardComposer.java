/*
 * Turns a HajjCard into a display for the card adapter: card type 1 gets a TripCardDisplay, others
 * a HajjCardDisplay, and the card's JSON content is read into a map. parseContent turns the
 * urlThumb and text entries into image and text view containers, and parseAction turns each entry
 * of the "action" list into a button type (open, map or play). One lazily created instance is
 * shared through getComposer, and the parent context must be a BaseActionActivity because it is
 * cast to one.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.model.CardType;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardDisplay;
import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.view.BaseActionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class HajjCardComposer implements BaseCardComposer {

	public static final String VARIANT_TEXT = "TEXT";
	public static final String KEY_ACTION = "action";
	public static final String KEY_ACTIONTYPE_OPEN = "Open";
	public static final String KEY_ACTIONTYPE_PLAY = "Play";
	public static final String KEY_TEXT = "text";
	public static final String KEY_THUMBNAIL = "urlThumb";

	/**
	 * Created on the first getComposer call and reused afterward.
	 */
	private static HajjCardComposer instance;
	/**
	 * One Jackson mapper shared by all compose calls.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	private HajjCardComposer() {
	}

	public static HajjCardComposer getComposer() {
		if (instance == null) {
			instance = new HajjCardComposer();
		}

		return instance;
	}

	@Override
	public BaseCardDisplay compose(BaseCard card, LayoutInflater inflater,
			Context parent) throws Exception {

		HajjCard hajjCard = (HajjCard) card;

		BaseCardDisplay display;
		// card type 1 is shown as a trip card
		if (hajjCard.getCardType() == 1) {
			display = new TripCardDisplay((BaseActionActivity) parent,
					inflater, hajjCard);
		} else {
			display = new HajjCardDisplay((BaseActionActivity) parent,
					inflater, hajjCard);
		}

		String content = hajjCard.getContent();
		// Content that is null or the literal text "null" leaves the display with no containers or
		// card types.
		if (content != null && !content.equals("null")) {
			JavaType type = mapper.getTypeFactory().constructMapType(
					HashMap.class, String.class, Object.class);
			// Malformed JSON makes readValue throw, and the exception leaves compose, which
			// declares throws Exception.
			Map<String, Object> map = mapper.readValue(content, type);

			if (map != null) {
				// When the "action" key is missing, the display gets view containers but no card
				// types.
				List<Map<String, Object>> actionList = (List<Map<String, Object>>) map
						.get(KEY_ACTION);
				List<ViewContainer> container = parseContent(parent, map,
						hajjCard);

				display.setViewContainers(container);
				Log.d("DEBUG", "container size : " + container.size()
						+ " & actionList != null : " + (actionList != null));
				if (actionList != null) {
					List<CardType> action = parseAction(actionList, parent,
							hajjCard);
					display.setCardTypes(action);

					Log.d("DEBUG", "container size : " + container.size()
							+ " & action size : " + action.size());
				}
			}
		}

		return display;
	}

	@Override
	public List<ViewContainer> parseContent(Context parent,
			Map<String, Object> map, BaseCard card) {

		// Containers follow HashMap iteration order, not the key order in the JSON.
		List<ViewContainer> container = new ArrayList<>();

		Set<Map.Entry<String, Object>> entries = map.entrySet();
		for (Map.Entry<String, Object> entry : entries) {
			Object val = entry.getValue();
			String key = entry.getKey();

			// The urlThumb value is cast to String and shown in img_fragment_main_hajj.
			if (KEY_THUMBNAIL.equals(key)) {
				Log.d("DEBUG", "warning check image url : " + val);
				ImageViewContainer icon = new ImageViewContainer(parent,
						(String) val, R.id.img_fragment_main_hajj);
				container.add(icon);
			} else if (KEY_TEXT.equals(key)) {

				// An empty string adds no text container; any other value is cast to String.
				if (!"".equals(val)) {
					TextViewContainer txt = new TextViewContainer(
							(BaseActionActivity) parent, (String) val,
							R.id.txt_description_main_hajj, (HajjCard)card);
					container.add(txt);
				}
			}
		}

		return container;
	}

	@Override
	public List<CardType> parseAction(List<Map<String, Object>> actionList,
			Context parent, BaseCard card) {

		List<CardType> action = new ArrayList<>();

		// Each recognized key in each action map adds one type, so a map with both Open and Play
		// keys yields two.
		for (Map<String, Object> a : actionList) {

			Set<Map.Entry<String, Object>> entries = a.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				Object val = entry.getValue();
				String key = entry.getKey();

				BaseCardType bt = null;
				
				if (KEY_ACTIONTYPE_OPEN.equals(key)) {
					String value = (String) val;
					// The specific marker is tested before the general "QS:" test, which it would
					// also pass; this card gets a detail URL and the OpenCardType constructor with
					// the flag.
					if (value.contains("QS:4:152")) {
						((HajjCard)card).setDetailUrl("http://www.google.com");
						bt = new OpenCardType(parent, true, card);
					} else if (value.contains("QS:")) {
						bt = new OpenCardType(value, parent);
					} else {
						// An Open value without "QS:" becomes a MapCardType.
						bt = new MapCardType(parent, value);
					}
				} else if (KEY_ACTIONTYPE_PLAY.equals(key)) {
					bt = new PlayCardType((BaseActionActivity) parent,
							(String) val);
				}

				// Keys other than Open and Play leave bt null and add nothing.
				if (bt != null) {
					action.add(bt);
				}
			}
		}

		return action;
	}
}
