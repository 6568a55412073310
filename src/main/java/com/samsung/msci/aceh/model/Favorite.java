/*
 * Jackson holder for a favorited card: JSON keys are snake_case, unknown keys are skipped on read,
 * and null fields are left out on write.
 */
package com.samsung.msci.aceh.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Favorite {
    /**
     * A boxed id, so an unset id is left out of written JSON, while the primitive created_on is
     * always written.
     */
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("card_id")
    private String cardId;
    @JsonProperty("created_on")
    private long createdOn;
    @JsonProperty("profile_id")
    private String profileId;
    @JsonProperty("religion_code")
    private String religionCode;

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }
}
