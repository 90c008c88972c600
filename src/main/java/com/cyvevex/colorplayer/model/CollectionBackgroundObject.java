/*
 * Read-only holder with no setters and no constructor arguments, so id and listBg keep their
 * defaults unless filled by deserialization.
 */
package com.cyvevex.colorplayer.model;

/**
 * One entry of bgs.dat: {"id": themeId, "listBg": ["file name", ...]}, the background images
 * of the theme with that id.
 */
public class CollectionBackgroundObject {
	private long id;
	private String[] listBg;

	public long getId() {
		return id;
	}

	public String[] getListBg() {
		return listBg;
	}
}
