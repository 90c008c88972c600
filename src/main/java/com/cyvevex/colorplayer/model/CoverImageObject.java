/*
 * Gson maps the JSON keys "id" and "artwork_url" onto these private fields through SerializedName.
 * The class offers getters only.
 */
package com.cyvevex.colorplayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The artwork file of the track with this id.
 */
public class CoverImageObject {
	@SerializedName(value = "id")
	private long id;
	@SerializedName(value = "artwork_url")
	private String artWork;

	public long getId() {
		return id;
	}

	public String getArtWork() {
		return artWork;
	}
}
