/*
 * A playlist for Gson in which only the id, title and ordered list of track ids are serialized;
 * the loaded TrackObject list, letter drawable and color are transient runtime state. After
 * deserialization the object list is null until setListTrackIds or addTrackObject creates it, and
 * the tracks are added separately. createTextDrawable derives a letter icon and a color from the
 * title for display.
 */
package com.cyvevex.colorplayer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import unnamed.ColorPalette;
import unnamed.LetterDrawable;

public class PlaylistObject extends MusicBasicObject  {
	@SerializedName(value = "tracks")
	private ArrayList<Long> listTrackIds;
	transient private ArrayList<TrackObject> listTrackObjects;
	transient private LetterDrawable textDrawable;
	transient private int color;

	public PlaylistObject() {
	}

	public PlaylistObject(long id, String title) {
		super(id, title);
		listTrackObjects = new ArrayList<TrackObject>();
	}


	public ArrayList<TrackObject> getListTrackObjects() {
		return listTrackObjects;
	}

	public ArrayList<Long> getListTrackIds() {
		return listTrackIds;
	}

	/**
	 * Creates an empty object list when none exists but does not fill it from the given ids.
	 */
	public void setListTrackIds(ArrayList<Long> listTrackIds) {
		this.listTrackIds = listTrackIds;
		if (listTrackObjects == null) {
			listTrackObjects = new ArrayList<TrackObject>();
		}
	}

	/**
	 * No duplicate check is made here; containsTrack answers that. The id is recorded only
	 * when isAddToList is true and the id list exists.
	 */
	public void addTrackObject(TrackObject object, boolean isAddToList) {
		if (listTrackObjects == null) {
			listTrackObjects = new ArrayList<TrackObject>();
		}
		if (listTrackObjects != null && object != null) {
			listTrackObjects.add(object);
			if (isAddToList && listTrackIds != null) {
				listTrackIds.add(object.getId());
			}
		}
	}

	/**
	 * Removes only the first match by id from each list, so a duplicated id leaves one copy
	 * behind, and the id list is touched only when the object list exists.
	 */
	public void removeTrackObject(TrackObject object) {
		if (listTrackObjects != null && object != null) {
			for (Iterator<TrackObject> iterator = listTrackObjects.iterator(); iterator.hasNext(); ) {
				TrackObject musicObject = iterator.next();
				if (musicObject.getId() == object.getId()) {
					iterator.remove();
					break;
				}
			}
			if (listTrackIds != null) {
				for (Iterator<Long> iterator = listTrackIds.iterator(); iterator.hasNext(); ) {
					long id = iterator.next();
					if (id == object.getId()) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}


	/**
	 * Checks the loaded objects, not listTrackIds, so it returns false before any tracks are
	 * loaded.
	 */
	public boolean containsTrack(long idMusic) {
		if (listTrackObjects != null && listTrackObjects.size() > 0) {
			for (TrackObject track : listTrackObjects) {
				if (track.getId() == idMusic) {
					return true;
				}
			}
		}
		return false;
	}

	public LetterDrawable getTextDrawable() {
		return textDrawable;
	}

	/**
	 * A null palette returns early and keeps any earlier drawable, while an empty title clears it
	 * and leaves color as before. A title "rock" yields a drawable of "R" in the color the palette
	 * picks for "rock".
	 */
	public void createTextDrawable(ColorPalette colorPalette) {
		if (colorPalette == null) return;
		textDrawable = null;
		if (!TextUtils.isEmpty(getTitle())) {
			color = colorPalette.pickColor(getTitle());
			textDrawable = LetterDrawable.builder().withDefaults().build(String.valueOf(getTitle().charAt(0)).toUpperCase(Locale.US), color);
		}
	}

	public int getColor() {
		return color;
	}
}
