/*
 * The base card model, mapped both from JSON with the Jackson 1 ObjectMapper and from database
 * rows. JSON input sets the id, variant, title, detail url and actions, while the content object
 * is turned into a JSON string as it arrives; setActionToContent can then merge the actions into
 * that string. Unknown JSON fields are ignored, and null fields are left out when the card is
 * written. mapCursor fills the same fields from the six columns named in DB_COLUMNS, and
 * subclasses override getCardType to report their own card kind.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.database.Cursor;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class HajjCard implements BaseCard {

	public static final int TYPE_NORMAL_CARD = 0;
	public static final int TYPE_TRIP_CARD = 1;
	public static final int TYPE_GENERAL_CARD = 2;

    /**
     * One mapper shared by all cards, used to write and read the content string.
     */
    private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Listed in the order mapCursor reads them, from index 0 for _id to index 5 for card_content.
	 */
	public static final String[] DB_COLUMNS =
			new String[] { "_id", "variant",
					"card_id", "card_title",
					"detail_url", "card_content" };

	@JsonIgnore
	private int tblId;
	private String cardId;
	@JsonProperty("variant")
	private String variant;
	@JsonIgnore
	private String content;
	@JsonProperty("title")
	private String title;
	@JsonProperty("urlDetail")
	private String detailUrl;
	@JsonProperty("actions")
	private List<Map<String, Object>> actions;

    @Override
    public String getCardId() {
        return this.cardId;
    }

	public int getTblId() {
		return tblId;
	}

	public void setTblId(int tblId) {
		this.tblId = tblId;
	}

    @Override
    @JsonProperty("id")
    public void setCardId(String cardId) {
        // Leading and trailing spaces are trimmed; a null id throws NullPointerException here.
        this.cardId = cardId.trim();
    }

    @Override
    public String getVariant() {
        return variant;
    }

    @Override
    public void setVariant(String variant) {
        this.variant = variant;
    }

    @Override
    public String getContent() {
        return content;
    }

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the map as a JSON string. If writing fails, the stack trace is printed and the
     * previous content is kept.
     */
    @JsonSetter("content")
    public void setContent(Map<String, Object> content) {
        try {
            this.content = mapper.writeValueAsString(content);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setStringContent(String content) {
        this.content = content;
    }

    // move the actions list into the content json
    public void setActionToContent() {
        if (content != null) {
            try {
                Map<String, Object> originalContent = mapper.readValue(content,
                        mapper.getTypeFactory()
                                .constructMapType(HashMap.class, String.class, Object.class));
                if (originalContent != null) {
                    originalContent.put("action", actions); // add action list
                }
				this.content = mapper.writeValueAsString(originalContent);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	public int getCardType() {
		return HajjCard.TYPE_NORMAL_CARD;
	}

    @Override
    public String toString() {
        return "HajjCard [tblId=" + tblId 
        		+ ", cardId=" + cardId 
        		+ ", variant=" + variant 
        		+ ", content=" + content
                + ", title=" + title 
                + ", detailUrl=" + detailUrl
                + ", actions=" + actions + "]";
    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first.
     */
    public static HajjCard mapCursor(Cursor cursor) {
    	HajjCard card = new HajjCard();
    	card.setTblId(cursor.getInt(0));
    	card.setVariant(cursor.getString(1));
    	card.setCardId(cursor.getString(2));
    	card.setTitle(cursor.getString(3));
    	card.setDetailUrl(cursor.getString(4));
    	card.setStringContent(cursor.getString(5));
    	
		return card;
	}
}
