/*
 * Base holder of a long id and a title, extended by tracks, groups and playlists, with Gson names
 * for both fields.
 */
package com.cyvevex.colorplayer.model;

import com.google.gson.annotations.SerializedName;

public class MusicBasicObject  {
	@SerializedName("id")
	private long id;
	/**
	 * Gson reads the title from either a "title" or a "name" key and writes it as "title".
	 */
	@SerializedName(value = "title",alternate = {"name"})
	private String title;

	public MusicBasicObject(long id, String title) {
        this.id = id;
        this.title = title;
    }

	public MusicBasicObject() {
	}

    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
