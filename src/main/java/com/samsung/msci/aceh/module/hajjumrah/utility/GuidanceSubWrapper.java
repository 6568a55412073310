package com.samsung.msci.aceh.module.hajjumrah.utility;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * GuidanceSubWrapper is a wrapper for one sub category of a guidance or doa category: its title,
 * its image and the ids of its cards.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GuidanceSubWrapper {
	@JsonProperty("title")
	private String title;

	@JsonProperty("image")
	private String image;

	@JsonProperty("cards")
	private String[] cards;

	public GuidanceSubWrapper() { }

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String[] getCards() {
		return cards;
	}
}
