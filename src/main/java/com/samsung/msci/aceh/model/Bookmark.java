/*
 * Jackson holder for one bookmark record with snake_case JSON keys: unknown keys are skipped on
 * read and null fields are left out on write. Only the value and creation time have accessors,
 * while id, profile, religion code and bookmark time are read and written through their annotated
 * fields alone.
 */
package com.samsung.msci.aceh.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * NON_NULL only drops the two String fields when null; the int and long fields are primitives and
 * are always written, as 0 when unset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Bookmark {
    @JsonProperty("id")
    private int id;
    @JsonProperty("bookmark_value")
    private String bookmarkValue;
    @JsonProperty("created_on")
    private long createdOn;
    @JsonProperty("profile_id")
    private String profileId;
    @JsonProperty("religion_code")
    private String religionCode;
    @JsonProperty("bookmark_time")
    private long bookmarkTime;

    public void setBookmarkValue(String bookmarkValue) {
        this.bookmarkValue = bookmarkValue;
    }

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
