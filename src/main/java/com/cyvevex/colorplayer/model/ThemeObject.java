/*
 * A mutable holder of theme colors, flags and metadata, mostly plain fields with getters and
 * setters. Several home-screen color setters also append their value to one of two ordered lists:
 * the all-songs, artist, album, recent and playlist setters feed listBgHomeColors, while the
 * video, equalizer, theme and hot-music setters feed only listBgHomeBottomColors. Both lists are
 * created empty with the object, never cleared and returned as the live objects, so the order and
 * number of setter calls decide what they hold.
 */
package com.cyvevex.colorplayer.model;

import android.content.ContentValues;

import java.util.ArrayList;

public class ThemeObject {
	private int id;
	private int accentColor;
	private int textHeadlineColor;
	private int textBodyColor;

	private int iconColor;
	private int overlayImgColor;
	private int textOverlayColor;
	private int gridHeadlineColor;
	private int gridBodyColor;
	private int gridIconColor;
	private int homeHeadlineColor;
	private int homeBodyColor;
	private int homeIconColor;
	private int gridItemColor;
	private int dividerColor;
	private int mainColor;
	private int mainColorDark;
	private boolean isNeedPurchase;

	/**
	 * Gets one entry per call of setHomeVideoColor, setHomeEqualizerColor, setHomeThemeColor or
	 * setHomeHotMusic, in call order; no other field keeps those values.
	 */
	private ArrayList<Integer> listBgHomeBottomColors = new ArrayList<Integer>();
	/**
	 * Filled by the home color setters in call order, with setHomeAllSongColor adding two entries,
	 * so calling the all-songs, artist, album, recent and playlist setters once each gives six
	 * entries.
	 */
	private ArrayList<Integer> listBgHomeColors = new ArrayList<Integer>();

	private String name;
	private int homeAllSongColor;
	private int homeArtistColor;
	private int homeAlbumColor;
	private int homeRecentColor;
	private int homePlaylistColor;

	private boolean isSelected;
	private String bg;
	private ContentValues contentValues;
	private int txtFloatColor;


	public int getAccentColor() {
		return accentColor;
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	public int getMainColorDark() {
		return mainColorDark;
	}

	public void setMainColorDark(int mainColorDark) {
		this.mainColorDark = mainColorDark;
	}

	public int getTextHeadlineColor() {
		return textHeadlineColor;
	}

	public void setTextHeadlineColor(int textHeadlineColor) {
		this.textHeadlineColor = textHeadlineColor;
	}

	public int getTextBodyColor() {
		return textBodyColor;
	}

	public void setTextBodyColor(int textBodyColor) {
		this.textBodyColor = textBodyColor;
	}

	public int getHomeAllSongColor() {
		return homeAllSongColor;
	}

	/**
	 * Appends the same value twice, so it takes two consecutive slots in listBgHomeColors.
	 */
	public void setHomeAllSongColor(int homeAllSongColor) {
		this.homeAllSongColor = homeAllSongColor;
		this.listBgHomeColors.add(homeAllSongColor);
		this.listBgHomeColors.add(homeAllSongColor);
	}

	public int getHomeArtistColor() {
		return homeArtistColor;
	}

	/**
	 * A second call appends another entry instead of replacing the first, while the field keeps
	 * only the latest value; the album, recent and playlist setters behave the same way.
	 */
	public void setHomeArtistColor(int homeArtistColor) {
		this.homeArtistColor = homeArtistColor;
		this.listBgHomeColors.add(homeArtistColor);
	}

	public int getHomeAlbumColor() {
		return homeAlbumColor;
	}

	public void setHomeAlbumColor(int homeAlbumColor) {
		this.homeAlbumColor = homeAlbumColor;
		this.listBgHomeColors.add(homeAlbumColor);
	}

	public int getHomeRecentColor() {
		return homeRecentColor;
	}

	public void setHomeRecentColor(int homeRecentColor) {
		this.homeRecentColor = homeRecentColor;
		this.listBgHomeColors.add(homeRecentColor);
	}

	/**
	 * Stores nothing but the list entry, so there is no getter for this single value.
	 */
	public void setHomeVideoColor(int homeVideoColor) {
		this.listBgHomeBottomColors.add(homeVideoColor);
	}

	public void setHomeEqualizerColor(int homeEqualizerColor) {
		this.listBgHomeBottomColors.add(homeEqualizerColor);
	}

	public void setHomeThemeColor(int homeThemeColor) {
		this.listBgHomeBottomColors.add(homeThemeColor);
	}

	public void setHomeHotMusic(int homeHotMusic) {
		this.listBgHomeBottomColors.add(homeHotMusic);
	}

	public int getMainColor() {
		return mainColor;
	}

	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<Integer> getListBgHomeBottomColors() {
		return listBgHomeBottomColors;
	}

	/**
	 * Same live reference as the bottom-color getter; the caller sees later setter appends too.
	 */
	public ArrayList<Integer> getListBgHomeColors() {
		return listBgHomeColors;
	}

	public int getHomePlaylistColor() {
		return homePlaylistColor;
	}

	public void setHomePlaylistColor(int homePlaylistColor) {
		this.homePlaylistColor = homePlaylistColor;
		this.listBgHomeColors.add(homePlaylistColor);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getIconColor() {
		return iconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	public int getTextOverlayColor() {
		return textOverlayColor;
	}

	public void setTextOverlayColor(int textOverlayColor) {
		this.textOverlayColor = textOverlayColor;
	}

	public int getGridItemColor() {
		return gridItemColor;
	}

	public void setGridItemColor(int gridItemColor) {
		this.gridItemColor = gridItemColor;
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNeedPurchase() {
		return isNeedPurchase;
	}

	public void setNeedPurchase(boolean isNeedPurchase) {
		this.isNeedPurchase = isNeedPurchase;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGridIconColor() {
		return gridIconColor;
	}

	public void setGridIconColor(int gridIconColor) {
		this.gridIconColor = gridIconColor;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getOverlayImgColor() {
		return overlayImgColor;
	}

	public void setOverlayImgColor(int overlayImgColor) {
		this.overlayImgColor = overlayImgColor;
	}

	public int getHomeHeadlineColor() {
		return homeHeadlineColor;
	}

	public void setHomeHeadlineColor(int homeHeadlineColor) {
		this.homeHeadlineColor = homeHeadlineColor;
	}

	public int getHomeBodyColor() {
		return homeBodyColor;
	}

	public void setHomeBodyColor(int homeBodyColor) {
		this.homeBodyColor = homeBodyColor;
	}

	public int getGridHeadlineColor() {
		return gridHeadlineColor;
	}

	public void setGridHeadlineColor(int gridHeadlineColor) {
		this.gridHeadlineColor = gridHeadlineColor;
	}

	public int getGridBodyColor() {
		return gridBodyColor;
	}

	public void setGridBodyColor(int gridBodyColor) {
		this.gridBodyColor = gridBodyColor;
	}

	public int getHomeIconColor() {
		return homeIconColor;
	}

	public void setHomeIconColor(int homeIconColor) {
		this.homeIconColor = homeIconColor;
	}

	public int getTxtFloatColor() {
		return txtFloatColor;
	}

	public void setTxtFloatColor(int txtFloatColor) {
		this.txtFloatColor = txtFloatColor;
	}

	/**
	 * Stored as given with no link to the color fields: setting colors does not update it, nor the
	 * reverse.
	 */
	public ContentValues getContentValues() {
		return contentValues;
	}

	public void setContentValues(ContentValues contentValues) {
		this.contentValues = contentValues;
	}

}
