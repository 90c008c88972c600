/*
 * A track record that covers both locally stored songs and online items read through Gson, so
 * several getters fill gaps at read time. The artist and artwork fall back to the embedded user's
 * username and avatar, artwork strings have "large" rewritten to "crop", and the created-at string
 * and Date are kept in step by the constructor and setCreatedAt. getStreamUrl prefers the local
 * path and otherwise asks SoundCloudApi for a stream when the device is online.
 */
package com.cyvevex.colorplayer.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import unnamed.DateFormatter;
import unnamed.NetworkUtils;
import unnamed.SoundCloudApi;

public class TrackObject extends MusicBasicObject {
	@SerializedName(value = "duration")
	private long duration;
	@SerializedName(value = "artist")
	private String artist;
	@SerializedName(value = "path")
	private String path;
	/**
	 * Transient, so Gson neither reads nor writes these four fields; they come from callers and
	 * are lost across serialization.
	 */
	transient private long artistId;
	transient private long albumId;
	transient private Date createdDate;
	transient private boolean isFavorite;

	@SerializedName(value = "user")
	private UserObject userObject;
	@SerializedName(value = "created_at")
	private String createdAt;
	@SerializedName(value = "artwork_url")
	private String artWork;
	@SerializedName(value = "isOnline")
	private boolean isOnline;
	@SerializedName(value = "permalink_url")
	private String permalinkUrl;
	@SerializedName(value = "loading_fail")
	private boolean isLoadImgFail;
	@SerializedName(value = "bonusId")
	private String bonusId;

	public TrackObject(long id, String title, Date createdDate,
			long duration, String artist, String path) {
		super(id, title);
		this.createdDate = createdDate;
		this.duration = duration;
		this.artist = artist;
		this.path = path;
		if (createdDate != null) {
			// Formats with the same slash pattern that setCreatedAt parses, so this string
			// converts back to a Date.
			createdAt = DateFormatter.format(createdDate, "yyyy/MM/dd HH:mm:ss");
		}
	}

	public TrackObject(long id, String title) {
		super(id, title);
	}

	public TrackObject() {
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getArtist() {
		// Fills an empty artist from the user's username and stores it, so later reads skip the
		// lookup.
		if (userObject != null
				&& TextUtils.isEmpty(artist)) {
			artist = userObject.getUsername();
		}
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Appends getId() to MediaStore's external audio content URI.
	 */
	public Uri getURI() {
		return ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getId());
	}

	/**
	 * The copy gets no userObject; instead its artist is overwritten with the username, and empty
	 * artwork with the avatar. setCreatedAt re-parses createdAt and replaces the Date the
	 * constructor set whenever the string is non-empty.
	 */
	public TrackObject cloneMusicObject() {
		TrackObject object = new TrackObject(getId(), getTitle(), createdDate,
				duration, artist, path);
		object.setIsLoadImgFail(isLoadImgFail);
		object.setFavorite(isFavorite());
		object.setCreatedAt(createdAt);
		object.setArtWork(artWork);
		object.setOnline(isOnline);
		object.setPermalinkUrl(permalinkUrl);
		object.setBonusId(bonusId);
		object.setArtistId(artistId);
		object.setAlbumId(albumId);
		if (userObject != null) {
			object.setArtist(userObject.getUsername());
			if (TextUtils.isEmpty(artWork)) {
				object.setArtWork(userObject.getAvatar());
			}
		}
		return object;
	}

	public boolean isLoadImgFail() {
		return isLoadImgFail;
	}

	public void setIsLoadImgFail(boolean isLoadImgFail) {
		this.isLoadImgFail = isLoadImgFail;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * String.replace rewrites every "large", so a value ending "-large.jpg" comes back as
	 * "-crop.jpg", and the rewritten value is stored back.
	 */
	public String getArtWork() {
		if (TextUtils.isEmpty(artWork) && userObject != null) {
			artWork = userObject.getAvatar();
		}
		if (TextUtils.isEmpty(artWork) == false && artWork.contains("large")) {
			artWork = artWork.replace("large", "crop");
		}
		return artWork;
	}

	/**
	 * Applies the same rewrite on write, so values passed in either way end up with "crop".
	 */
	public void setArtWork(String artWork) {
		this.artWork = artWork;
		if (TextUtils.isEmpty(artWork) == false && artWork.contains("large")) {
			this.artWork = artWork.replace("large", "crop");
		}
	}

	/**
	 * Returns null when there is no path and the device is offline; a non-empty path wins even
	 * when online.
	 */
	public String getStreamUrl(Context context) {
		String url = null;
		if (TextUtils.isEmpty(path) == false) {
			url = path;
		} else {
			if (NetworkUtils.isOnline(context)) {
				url = SoundCloudApi.getStreamUrl(getId());
			}
		}
		return url;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * A value containing "T" is parsed with the pattern holding a literal T and Z, anything else
	 * with the slash pattern; an empty value leaves createdDate unchanged.
	 */
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
		if (!TextUtils.isEmpty(createdAt)) {
			if (createdAt.contains("T")) {
				createdDate = DateFormatter.parseDate(createdAt,
						"yyyy-MM-dd'T'HH:mm:ss'Z'");
			} else {
				createdDate = DateFormatter.parseDate(createdAt, "yyyy/MM/dd HH:mm:ss");
			}
		}
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getPermalinkUrl() {
		return permalinkUrl;
	}

	public void setPermalinkUrl(String permalinkUrl) {
		this.permalinkUrl = permalinkUrl;
	}

	public String getBonusId() {
		return bonusId;
	}

	public void setBonusId(String bonusId) {
		this.bonusId = bonusId;
	}
}
