/*
 * Base for Robolectric tests of the player app. A JUnit rule gives each test a fresh temporary
 * folder, and before each test AppHost is set up with sample media written into that folder.
 * Subclasses then drive the app with helpers that launch it from the splash screen, run the host
 * until a condition holds, and simulate drags, popup-menu picks and dialog lookups the way a user
 * would. Every helper that changes the screen ends by running the host for a while, so its effects
 * are settled before the next assertion.
 */
package com.cyvevex.colorplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvevex.colorplayer.host.AppHost;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import unnamed.SettingsPrefs;

import static org.robolectric.Shadows.shadowOf;

/** Each test runs on a phone whose media store holds AppHost's sample media. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpHost() throws Exception {
        // JUnit runs a superclass's @Before methods before the subclass's own, so a subclass's
        // @Before can change the media files that were just written here.
        AppHost.setUp(AppHost.sampleMedia(folder.newFolder("media")));
    }

    /** Launches the app as the launcher does and follows it to its main screen. */
    protected MainActivity startMain() {
        // set before the splash starts its data load, which reads them
        SettingsPrefs.setHelpShown(RuntimeEnvironment.getApplication(), true);
        // The next screen is cast to MainActivity below, and only these two flags, set before the
        // launch, take the splash there.
        SettingsPrefs.setFirstTime(RuntimeEnvironment.getApplication(), true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Waits for the splash's asynchronous load to start its next activity. peek leaves the
        // intent in place for startNext to use.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) AppHost.startNext(splash);
        // Half a second of host time lets the main screen finish its own startup work before a
        // test touches it.
        AppHost.run(500);
        return main;
    }

    /** Runs the app until done holds, as long as a busy machine needs (at most 30 s). */
    protected static void runUntil(BooleanSupplier done) {
        // The bound is wall-clock time, not host time. Each pass runs the host for 100 ms, and the
        // loop stops as soon as done holds or 30 real seconds pass. It does not fail by itself, so
        // callers assert afterwards.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 px and the meta state is 0. Down time and event time are both now, and
        // only y varies along the drag.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses a row's handle and drags it onto the row at to, as a finger does. */
    protected static void drag(DragListView list, int from, int to) {
        View row = list.getRecyclerView().findViewHolderForAdapterPosition(from).itemView;
        View target = list.getRecyclerView().findViewHolderForAdapterPosition(to).itemView;
        // These are the centres of the two rows in list coordinates; for example, rows 100 px tall
        // with tops at 0 and 200 give y 50 and toY 250.
        float y = row.getTop() + row.getHeight() / 2f, toY = target.getTop() + target.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // The long press on the handle starts DragListView's drag, and the DOWN sent just before
        // gives it a touch to follow.
        row.findViewById(R.id.layout_drag_drop).performLongClick();
        // Ten MOVE events, each one tenth of the distance; with y 50 and toY 250 they land at 70,
        // 90 and so on up to 250.
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, y + (toY - y) * i / 10);
        }
        touch(list, MotionEvent.ACTION_UP, toY);
        // Lets the drop settle and any save it triggers run before the caller checks the order.
        AppHost.run(600);
    }

    /** Opens the row's options menu and picks the item. */
    protected static PopupMenu option(View row, int itemId) {
        row.findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu is not actually shown under Robolectric, so the pick goes straight to the click
        // listener the app set, with the item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return menu;
    }

    /** The dialog on screen. */
    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
