/*
 * Adds the folder's path to the id and title, which are handed to MusicGroupObject's constructor.
 */
package com.cyvevex.colorplayer.model;

/**
 * A folder of the device holding tracks; its title is the folder's name.
 */
public class FolderObject extends MusicGroupObject {
	private String path;

	public FolderObject(long id, String path, String title) {
		super(id, title);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
