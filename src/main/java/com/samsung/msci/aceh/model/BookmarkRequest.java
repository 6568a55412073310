/*
 * Request body for a bookmark that carries only its value and creation time, with the snake_case
 * JSON names set on both the fields and the setters.
 */
package com.samsung.msci.aceh.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BookmarkRequest {
    @JsonProperty("bookmark_value")
    private String bookmarkValue;

    /**
     * A primitive, so a missing created_on key leaves 0, and the field is always written.
     */
    @JsonProperty("created_on")
    private long createdOn;

    @JsonSetter("bookmark_value")
    public void setBookmarkValue(String bookmarkValue) {
        this.bookmarkValue = bookmarkValue;
    }

    @JsonSetter("created_on")
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getBookmarkValue() {
        return bookmarkValue;
    }

    public long getCreatedOn() {
        return createdOn;
    }
}
