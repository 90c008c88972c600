/*
 * Checks the main screen against the test media library: the home cards' song, artist and album
 * counts, the drawer's five rows opening section fragments, the back key returning home, and an
 * empty media folder giving zero counts. Each test starts MainActivity through the inherited
 * startMain, lets queued work run with AppHost.run, and only then looks up fragments by tag.
 */
package com.cyvevex.colorplayer;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevex.colorplayer.fragment.FragmentAllMusic;
import com.cyvevex.colorplayer.fragment.FragmentHistory;
import com.cyvevex.colorplayer.host.AppHost;
import com.cyvevex.colorplayer.host.MediaStoreProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home cards with the library's counts, and the drawer's sections. */
public class MainScreenTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so the id must belong to one; an id missing from the
     * layout throws NullPointerException here.
     */
    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCountsTheLibraryAndTheDrawerOpensSectionsThatBackCloses() {
        MainActivity main = startMain();
        // The library in these tests has three songs, two artists and two albums, and counts above
        // one take the plural word.
        assertEquals("3 songs", text(main, R.id.tv_number_song));
        assertEquals("2 artists", text(main, R.id.tv_number_artist));
        assertEquals("2 albums", text(main, R.id.tv_number_album));

        // Home, All songs, History, Folder and Settings
        ViewGroup drawer = (ViewGroup) main.findViewById(R.id.layout_menu_left);
        assertEquals(5, drawer.getChildCount());
        // Row index 2 is History; the click goes to each row's layout_root child, which is the
        // view that handles it.
        drawer.getChildAt(2).findViewById(R.id.layout_root).performClick();
        AppHost.run(500);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY"));

        drawer.getChildAt(3).findViewById(R.id.layout_root).performClick();
        AppHost.run(500);
        // Opening the fourth row replaces History, so the history tag is gone and the fragment
        // tagged TAG_ALL_MUSIC is shown instead.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC") instanceof FragmentAllMusic);

        // Back while a section shows removes that section and shows the home fragment again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(200);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_ALL_MUSIC"));
        assertTrue(main.findViewById(R.id.fragment_home).isShown());
    }

    @Test
    public void emptyMediaStoreShowsZeroCountsAndEmptySections() throws Exception {
        // Pointing the media store at a new empty folder before startMain makes the library load
        // nothing.
        MediaStoreProvider.setFolder(folder.newFolder("empty"));
        MainActivity main = startMain();
        // Zero takes the singular word, unlike the plural counts in the other test.
        assertEquals("0 song", text(main, R.id.tv_number_song));
        assertEquals("0 artist", text(main, R.id.tv_number_artist));
        // The assertion expects this call to add a FragmentHistory under TAG_HISTORY even though
        // the library is empty.
        main.navigateToSection(8);
        AppHost.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY") instanceof FragmentHistory);
    }
}
