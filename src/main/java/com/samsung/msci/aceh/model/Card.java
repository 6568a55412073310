/*
 * Holds one card, either read from server JSON or built locally. Jackson fills the ids, category,
 * schedule, location and detail link; start and end times arrive as text and are parsed to Date,
 * and the content object is kept as JSON text. setActionToContent later merges the separately read
 * actions list into that text. The static category and id strings are the values compared against
 * categoryId and cardId, as the local card display does to pick a layout.
 */
package com.samsung.msci.aceh.model;

import com.samsung.msci.aceh.utility.CommonUtility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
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
public class Card {
    @JsonIgnore
    private int tblId;

    @JsonProperty("category")
    private String categoryId;
    /**
     * Raw action objects from the "actions" array; they reach content only when setActionToContent
     * is called.
     */
    @JsonProperty("actions")
    private List<Map<String, Object>> actions;

    /**
     * Category values matched with equals against categoryId.
     */
    public static final String CATEGORY_GREETING = "GREETING_CARD";
    public static final String CATEGORY_PARTNER_INFO = "PARTNER_INFO_CARD";
    public static final String CATEGORY_GESTURE_AND_ACTION_INFO = "GESTURE_AND_ACTION_INFO_CARD";
    public static final String CATEGORY_TRIAL_REMOVE = "TRIAL_REMOVE_CARD";

    public static final String CATEGORY_WELCOME_CARD = "WELCOME_CARD";
    public static final String CATEGORY_NO_CONNECTION = "NO_CONNECTION_AVAILABLE";

    public static final String CATEGORY_REMINDER = "REMINDER_CARD";

    public static final String VARIANT_SPECIAL = "M_";

    public static final String GROUPID_PRELOAD_CARD = "ID_PRELOAD_CARD";
    public static final String GROUPID_LOCAL_CARD = "ID_LOCAL_CARD";
    public static final String GROUPID_SERVER_CARD = "ID_SERVER_CARD";

    public static final String CATEGORY_PRELOADED = "PRELOADED_CARD";
    public static final String ID_PRELOADED = "preloaded_";

    /**
     * Fixed ids for the four built-in local cards.
     */
    public static final String ID_CARD_GREETING = "localcard_1";
    public static final String ID_CARD_PARTNER_INFO = "localcard_2";
    public static final String ID_CARD_TRIAL_REMOVE = "localcard_3";
    public static final String ID_CARD_GESTURE_AND_ACTION_INFO = "localcard_4";

    @JsonProperty("id")
    private String cardId;

    @JsonProperty("variant")
    private String variant;

    @JsonProperty("gender")
    private String gender;

    /**
     * Read through the String setter below, which parses the text; the Date setter is for code
     * that already holds a Date.
     */
    @JsonProperty("startTime")
    private Date startTime;

    @JsonProperty("endTime")
    private Date endTime;

    /**
     * Ignored as a JSON field, yet filled on read through the map setter bound to "content", so it
     * holds that object as JSON text.
     */
    @JsonIgnore
    private String content;

    @JsonProperty("title")
    private String title;

    @JsonProperty("lat")
    private String latitude;

    @JsonProperty("lon")
    private String longitude;

    /**
     * Has no accessors; only Jackson fills it, and toString shows it.
     */
    @JsonProperty("radius")
    private String radius;

    @JsonProperty("urlDetail")
    private String detailUrl;

    // Local var
    private boolean favorited = false;
    /**
     * Both flags start false and change only through their setters or toggleFavorite.
     */
    private boolean removed = false;

    /**
     * One mapper shared by every card for turning content to and from JSON text.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public int getTblId() {
        return tblId;
    }

    public void setTblId(int tblId) {
        this.tblId = tblId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String id) {
        this.cardId = id;
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }


    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Parses with CommonUtility.stringToDate; null text or a parse failure leaves the earlier
     * startTime in place, and the failure is only printed.
     */
    @JsonSetter("startTime")
    public void setStartTime(String startTime) {
        if (startTime != null) {
            try {
                this.startTime = CommonUtility.stringToDate(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Same rule as the start time: null or unparsable text keeps the old endTime.
     */
    @JsonSetter("endTime")
    public void setEndTime(String endTime) {
        if (endTime != null) {
            try {
                this.endTime = CommonUtility.stringToDate(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the content object as JSON text, so the object {"a":1} becomes the string {"a":1}; if
     * writing fails, the old content stays.
     */
    @JsonSetter("content")
    public void setContent(Map<String, Object> contentMap) {
        try {
            this.content = mapper.writeValueAsString(contentMap);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean backupRemoved) {
        this.removed = backupRemoved;
    }

    public void toggleFavorite() {
        this.favorited = !this.favorited;
    }

    /**
     * Returns the stored list itself, so changes to it show in this card.
     */
    public List<Map<String, Object>> getAction(){
        return actions;
    }

    public void setAction(List<Map<String, Object>> action){
        this.actions = action;
    }

    /**
     * Decodes content into a HashMap, adds actions under the key "action" (singular) and encodes
     * it again. Content {"text":"hi"} with actions [{"type":"open"}] becomes
     * {"text":"hi","action":[{"type":"open"}]}, though key order may change. Null content is left
     * as it is; a parse failure is printed and the old text stays.
     */
    public void setActionToContent(){

        if (content != null) {
            Map<String, Object> maps = null;
            try {
                maps = mapper.readValue(content, mapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class));

                // A null map skips the put but is still written back into content.
                if(maps != null){
                    maps.put("action", actions);
                }
                content = mapper.writeValueAsString(maps);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String toString() {
        // Summary for logs; title, variant, actions and removed are left out.
        final StringBuffer sb = new StringBuffer("[");
        sb.append("id:").append(cardId).append(", ");
        sb.append("id:").append(cardId).append(", ");
        sb.append("cat:").append(categoryId).append(", ");
        sb.append("start:").append(startTime).append(", ");
        sb.append("expired:").append(endTime).append(", ");
        sb.append("lat:").append(latitude).append(", ");
        sb.append("lon:").append(longitude).append(", ");
        sb.append("radius:").append(radius).append(", ");
        sb.append("gender:").append(gender).append(", ");
        sb.append("content:").append(content).append(", ");
        sb.append("urlDetail:").append(detailUrl).append(", ");
        sb.append("favorited:").append(favorited).append("]");
        return sb.toString();
    }
}
