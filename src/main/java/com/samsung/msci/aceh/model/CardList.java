package com.samsung.msci.aceh.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of cards from the server: the cards and whether another page follows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardList {
    @JsonProperty("cards")
    private List<Card> cards;
    @JsonProperty("hasNext")
    private boolean hasNext;

    public List<Card> getCards() {
        return cards;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
