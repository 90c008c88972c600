/*
 * Home screen with library cards and menu cards styled from the theme, plus counts of songs,
 * artists, albums, playlists and favorites from activity.dataManager. initViews finds the count
 * views and calls applyTheme, which styles both card rows, links each card to navigateToSection,
 * tints the icons and then fills the counts through notifyData. The ids, titles and sections for
 * the cards come from parallel arrays in MenuResources, indexed together by position. onPause and
 * onResume reapply the icon tint when the fragment comes back from a pause.
 */
package com.cyvevex.colorplayer.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevex.colorplayer.MainActivity;
import com.cyvevex.colorplayer.R;
import com.cyvevex.colorplayer.model.MusicGroupObject;
import com.cyvevex.colorplayer.model.PlaylistObject;
import com.cyvevex.colorplayer.model.TrackObject;
import com.cyvevex.theme.abtractclass.fragment.DBFragment;
import com.cyvevex.theme.view.MaterialDesignIconView;

import java.util.ArrayList;

import unnamed.MenuResources;

public class FragmentHome extends DBFragment implements MenuResources {
    public static final String TAG = FragmentHome.class.getSimpleName();
    private TextView songCountView, artistCountView, albumCountView, playlistCountView, favoriteCountView;
    private MainActivity activity;
    /**
     * Set in onPause and cleared in onResume, so the icon tint is reapplied only after a real
     * pause, not on the first resume.
     */
    private boolean paused;

    @Override
    public View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();
        songCountView = (TextView) this.rootView.findViewById(R.id.tv_number_song);
        artistCountView = (TextView) this.rootView.findViewById(R.id.tv_number_artist);
        albumCountView = (TextView) this.rootView.findViewById(R.id.tv_number_album);
        playlistCountView = (TextView) this.rootView.findViewById(R.id.tv_number_playlist);
        favoriteCountView = (TextView) this.rootView.findViewById(R.id.tv_number_favorite);
        applyTheme();
    }

    public void applyTheme() {
        // With no theme this returns before any styling, so the cards also get no click listeners
        // and the counts are not filled here.
        if (activity == null || activity.theme == null) return;
        //============== START VIEW TOP
        ArrayList<Integer> bgColors = activity.theme.getListBgHomeColors();
        // libraryTitleIds sets the count. libraryCountIds, cardLayoutIds, libraryLayoutIds,
        // librarySections and the theme's color list need at least as many entries.
        int length = libraryTitleIds.length;
        for (int i = 0; i < length; i++) {
            TextView countView = (TextView) this.rootView.findViewById(libraryCountIds[i]);
            countView.setTypeface(activity.fontRegular);
            countView.setSelected(true);
            countView.setTextColor(activity.theme.getHomeBodyColor());

            TextView titleView = (TextView) this.rootView.findViewById(libraryTitleIds[i]);
            titleView.setTypeface(activity.fontBold);
            titleView.setSelected(true);
            titleView.setTextColor(activity.theme.getHomeHeadlineColor());
            CardView cardLayout = (CardView) this.rootView.findViewById(cardLayoutIds[i]);

            // The card background is the theme color at the same index as the card.
            cardLayout.setCardBackgroundColor(bgColors.get(i));

            final int alpha = Color.alpha(bgColors.get(i));
            Log.d(TAG, "=======>alpha =" + alpha);

            // Only translucent colors lose elevation: alpha 128 sets it to 0, while alpha 255
            // keeps the layout's elevation.
            if (alpha < 255) {
                cardLayout.setCardElevation(0);
            }
            // Copied into a final local so that each listener keeps its own index into
            // librarySections.
            final int position = i;
            this.rootView.findViewById(libraryLayoutIds[i]).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateToSection(librarySections[position]);
                }
            });
        }
        //============== END VIEW TOP

        //============== START VIEW BOTTOM
        length = menuTextIds.length;
        // menuTextIds sets this count. menuCardLayoutIds, menuLayoutIds, menuSections and this
        // color list must be at least as long.
        bgColors = activity.theme.getListBgHomeBottomColors();
        // Same styling as the top row, except that menu cards have one text view and use the
        // bottom color list.
        for (int i = 0; i < length; i++) {
            TextView textView = (TextView) this.rootView.findViewById(menuTextIds[i]);
            textView.setTypeface(activity.fontRegular);
            textView.setSelected(true);
            textView.setTextColor(activity.theme.getHomeHeadlineColor());

            CardView cardLayout = (CardView) this.rootView.findViewById(menuCardLayoutIds[i]);
            cardLayout.setCardBackgroundColor(bgColors.get(i));
            final int alpha = Color.alpha(bgColors.get(i));
            Log.d(TAG, "=======>alpha =" + alpha);
            if (alpha < 255) {
                cardLayout.setCardElevation(0);
            }

            final int position = i;
            this.rootView.findViewById(menuLayoutIds[i]).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.navigateToSection(menuSections[position]);
                }
            });
        }
        //============== END VIEW BOTTOM
        applyIconColors();
        // Counts are filled last, after all views are styled.
        notifyData();
    }

    @Override
    public void notifyData() {
        // songCountView is null until initViews has run; in that case nothing is read. Once it is
        // set, activity is set too.
        if (songCountView != null) {
            ArrayList<TrackObject> list = activity.dataManager.getAllTracks();
            // setPluralText gets a singular format, a plural format and a count. A null list
            // counts as 0.
            activity.setPluralText(R.string.format_number_music,
                    R.string.format_number_musics, list != null ? list.size() : 0, this
                            .songCountView);
            // The group list with id 4 feeds the artist count, and the one with id 3 feeds the
            // album count.
            ArrayList<MusicGroupObject> groups = (ArrayList<MusicGroupObject>) activity.dataManager.getGroupList(4);
            activity.setPluralText(R.string.format_artist,
                    R.string.format_artists, groups != null ? groups.size() : 0, this
                            .artistCountView);
            groups = (ArrayList<MusicGroupObject>) activity.dataManager.getGroupList(3);
            activity.setPluralText(R.string.format_album,
                    R.string.format_albums, groups != null ? groups.size() : 0, this
                            .albumCountView);

            final ArrayList<PlaylistObject> playlists = activity.dataManager.getPlaylists();
            activity.setPluralText(R.string.format_playlist,
                    R.string.format_playlists, playlists != null ? playlists.size() : 0,
                    playlistCountView);
            // The favorite count comes from track list 1, the same list FragmentFavorite shows,
            // and reuses the song-count formats.
            list = activity.dataManager.getTrackList(1);
            activity.setPluralText(R.string.format_number_music,
                    R.string.format_number_musics, list != null ? list.size() : 0, this
                            .favoriteCountView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            applyIconColors();
        }
    }

    /**
     * iconIds and iconDrawableIds are parallel. An ImageView is tinted through its drawable id, a
     * MaterialDesignIconView gets the color as its text color, and views of any other type are
     * left unchanged.
     */
    private void applyIconColors() {
        if (activity.theme == null) return;
        for (int i = 0, length = iconIds.length; i < length; i++) {
            final View view = rootView.findViewById(iconIds[i]);
            if (view instanceof ImageView) {
                activity.tintViewById(iconIds[i], activity.theme.getHomeIconColor(),
                        iconDrawableIds[i], false);
            } else if (view instanceof MaterialDesignIconView) {
                ((MaterialDesignIconView) view).setTextColor(activity.theme.getHomeIconColor());
            }
        }
    }
}
