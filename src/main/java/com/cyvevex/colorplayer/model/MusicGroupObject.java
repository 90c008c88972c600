/*
 * A titled group of tracks that keeps its members unique by id and caches a localized song-count
 * label. Tracks enter through addTrackObject, which skips ids already present, and leave through
 * removeTrackObject. The label is built once from the list size on first request.
 */
package com.cyvevex.colorplayer.model;

import android.content.Context;
import android.text.TextUtils;

import com.cyvevex.colorplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicGroupObject extends MusicBasicObject {
	private ArrayList<TrackObject> listTrackObjects;
	private String strNumberSongs;

	public MusicGroupObject(long id, String title) {
		super(id, title);
		listTrackObjects = new ArrayList<TrackObject>();
	}

	public MusicGroupObject() {
		// The list stays null here, so adds are ignored, removes return false and the count label
		// reports 0.
		super();
	}

	public void addTrackObject(TrackObject object) {
		if (listTrackObjects != null) {
			boolean isAdd = true;
			for (TrackObject track : listTrackObjects) {
				// The duplicate check is a linear scan by id, so each add costs one pass over the
				// list.
				if (track.getId() == object.getId()) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				listTrackObjects.add(object);
			}
		}
	}

	public boolean removeTrackObject(TrackObject object) {
		if (listTrackObjects != null && listTrackObjects.size() > 0) {
			for (Iterator<TrackObject> iterator = listTrackObjects.iterator(); iterator.hasNext(); ) {
				TrackObject musicObject = iterator.next();
				if (musicObject.getId() == object.getId()) {
					iterator.remove();
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList<TrackObject> getListTrackObjects() {
		return listTrackObjects;
	}

	/**
	 * The label is built only while the cached string is empty, so later list changes don't update
	 * it unless setStrNumberSongs clears it. Counts 0 and 1 use the singular format and 2 or more
	 * the plural one; 3 tracks give format_number_musics filled with "3".
	 */
	public String getStrNumberSongs(Context context) {
		if (TextUtils.isEmpty(strNumberSongs)) {
			int count = listTrackObjects == null ? 0 : listTrackObjects
					.size();
			if (count <= 1) {
				strNumberSongs = String.format(context
						.getString(R.string.format_number_music), String
						.valueOf(count));
			} else {
				strNumberSongs = String.format(context
						.getString(R.string.format_number_musics), String
						.valueOf(count));
			}
		}
		return strNumberSongs;
	}

	public void setStrNumberSongs(String strNumberSongs) {
		this.strNumberSongs = strNumberSongs;
	}
}
