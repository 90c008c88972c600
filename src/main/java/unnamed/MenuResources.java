/*
 * Groups of constant arrays that are meant to be read by position, so entries at the same index
 * across one group belong to the same screen item. The groups are the four home tabs, the six
 * library entries, the four menu entries, the ten icons, and the thirteen country and language
 * pairs. Adding, removing or reordering an entry in one array means doing the same in every array
 * of its group, or items will pick up another item's title, layout or section. sortOrder holds
 * seven values, which are the numbers 0 to 6 in a fixed order.
 */
package unnamed;

import com.cyvevex.colorplayer.R;

public interface MenuResources {

	int TITLE_IDS[] = { R.string.title_home, R.string.title_all_songs,
			R.string.title_history, R.string.title_folder };
	/**
	 * One entry per TITLE_IDS tab; TAB_IMAGE_IDS and TAB_ICON_IDS follow the same four positions.
	 */
	int TAB_TYPES[] = { 1, 2, 8, 7 };
	int TAB_IMAGE_IDS[] = { 0, 0, 0, 0 };
	int TAB_ICON_IDS[] = { R.string.icon_home, R.string.icon_music_lib,
			R.string.icon_history, R.string.icon_folder };
	short sortOrder[] = { 0, 5, 3, 4, 2, 6, 1 };
	/**
	 * COUNTRY_CODES and LANG_CODES pair by index, so index 3 "BR" goes with "pt-BR" and index 10
	 * "IN" goes with "HI".
	 */
	String COUNTRY_CODES[] = { "US", "FR", "ES", "BR", "VN", "CN", "KR", "JP",
			"RU", "DE", "IN", "UA", "TR" };
	String LANG_CODES[] = { "EN", "FR", "ES", "pt-BR", "VI", "ZH", "KO", "JA",
			"RU", "DE", "HI", "UK", "TR" };
	/**
	 * menuTextIds, menuLayoutIds, menuSections and menuCardLayoutIds are parallel four-entry
	 * arrays.
	 */
	int menuTextIds[] = { R.id.tv_video, R.id.tv_equalizer, R.id.tv_theme,
			R.id.tv_share };
	/**
	 * libraryTitleIds, libraryCountIds, libraryLayoutIds, librarySections and cardLayoutIds are
	 * parallel six-entry arrays.
	 */
	int libraryTitleIds[] = { R.id.tv_all_song, R.id.tv_hot, R.id.tv_artist,
			R.id.tv_album, R.id.tv_favorite, R.id.tv_playlist };
	int libraryCountIds[] = { R.id.tv_number_song, R.id.tv_hot,
			R.id.tv_number_artist, R.id.tv_number_album,
			R.id.tv_number_favorite, R.id.tv_number_playlist };
	int libraryLayoutIds[] = { R.id.layout_all_songs, R.id.layout_hot,
			R.id.layout_all_artist, R.id.layout_all_album,
			R.id.layout_all_favorite, R.id.layout_all_playlist };
	int menuLayoutIds[] = { R.id.layout_videos, R.id.layout_equalizer,
			R.id.layout_theme, R.id.layout_share };
	int librarySections[] = { 2, 19, 4, 5, 3, 6 };
	int menuSections[] = { 18, 11, 13, 14 };
	int iconIds[] = { R.id.icon_play, R.id.icon_hot, R.id.icon_artist,
			R.id.icon_album, R.id.icon_recent_play, R.id.icon_playlist,
			R.id.icon_video, R.id.icon_equalizer, R.id.icon_theme,
			R.id.icon_share };
	/**
	 * Aligned by position with iconIds. Only positions 5 and 7 name a drawable; every other
	 * position holds -1.
	 */
	int iconDrawableIds[] = { -1, -1, -1, -1, -1,
			R.drawable.ic_playlist_white_48dp, -1,
			R.drawable.ic_equalizer_grey_36dp, -1, -1 };
	int[] helpImageIds = { R.drawable.help1, R.drawable.help2,
			R.drawable.help6, R.drawable.help3, R.drawable.help4,
			R.drawable.help5 };
	int cardLayoutIds[] = { R.id.layout_card_all_songs,
			R.id.layout_card_all_hot, R.id.layout_card_all_artist,
			R.id.layout_card_all_album, R.id.layout_card_all_favorite,
			R.id.layout_card_all_playlists };
	int menuCardLayoutIds[] = { R.id.layout_card_video,
			R.id.layout_card_equalizer, R.id.layout_card_theme,
			R.id.layout_card_share };

}
