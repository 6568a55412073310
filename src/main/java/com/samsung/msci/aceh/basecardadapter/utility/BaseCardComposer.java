/*
 * Declares how a card becomes a BaseCardDisplay. compose builds the display and may throw;
 * parseContent turns a content map into ViewContainer items; parseAction turns a list of behaviour
 * maps into CardType items.
 */
package com.samsung.msci.aceh.basecardadapter.utility;

import android.content.Context;
import android.view.LayoutInflater;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.model.CardType;
import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;

import java.util.List;
import java.util.Map;

public interface BaseCardComposer {

    public BaseCardDisplay compose(BaseCard card, LayoutInflater inflater, Context context) throws Exception;

    public List<ViewContainer> parseContent(Context context, Map<String, Object> mapContent, BaseCard card);

    public List<CardType> parseAction(List<Map<String, Object>> behaviour, Context context, BaseCard card);
}
