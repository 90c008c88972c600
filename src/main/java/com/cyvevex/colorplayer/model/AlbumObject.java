/*
 * An album entry that adds a stored art string to the inherited id and title.
 */
package com.cyvevex.colorplayer.model;

import android.content.ContentUris;
import android.net.Uri;

public class AlbumObject extends MusicGroupObject {
	private String albumArt;

	public AlbumObject(long id, String title) {
		super(id, title);
	}

	public AlbumObject() {
		super();
	}


	/**
	 * Appends getId() to the album-art base URI, so album id 7 gives that base followed by /7.
	 */
	public Uri getURI() {
		return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                getId());
	}

	public String getAlbumArt() {
		return albumArt;
	}

	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
	}
}
