/*
 * Gson fills username from "username" and avatar from "avatar_url" through SerializedName. There
 * are no setters, so the values come from deserialization.
 */
package com.cyvevex.colorplayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The uploader of an online track (the "user" object of the track JSON).
 */
public class UserObject {
	@SerializedName(value = "username")
	private String username;
	@SerializedName(value = "avatar_url")
	private String avatar;

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}
}
