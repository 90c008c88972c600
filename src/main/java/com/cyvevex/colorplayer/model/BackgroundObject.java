/*
 * Plain holder of a background's url, name and check flag. The url has no setter and never changes
 * after construction, and name stays null until setName is called.
 */
package com.cyvevex.colorplayer.model;

/**
 * A background image offered for the current theme; check marks the one in use.
 */
public class BackgroundObject {
	private String url;
	private String name;
	private boolean isCheck;

	public BackgroundObject(String url, boolean isCheck) {
		this.url = url;
		this.isCheck = isCheck;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
