/*
 * Checks that a bottom sheet open when the activity is recreated does not survive into the new
 * activity, for sheets opened from Home, a show page, Trending, search lists, an offer button, Me,
 * Live and archives. Each test keeps its ActivityController so recreate can rebuild the same
 * activity. Every sheet is passed to recreate, which waits until no fragment of its class remains
 * and returns the new activity, which later steps use in turn. Tests then check that the screen
 * under the sheet comes back with its content.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertNotSame;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A sheet open when the system recreates the activity (rotation, process restore) comes back
 * without the model its opener gave it: it closes itself, and the app goes on. (Message Center's
 * sheet is tested with its pushed messages, in MessagesAndNotificationTest.)
 */
public class BottomSheetRecreateTest extends AppTest {

    /**
     * Kept so recreate can rebuild the activity started by start.
     */
    private ActivityController<MainActivity> controller;

    /** Like startMain, keeping the controller to recreate the activity. */
    private MainActivity start() {
        new LSDatastore(app).setIntroDisplayed(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        return controller.get();
    }

    /** Recreates the activity with the sheet open; the restored sheet must be gone from the new one. */
    private MainActivity recreate(DialogFragment sheet) {
        MainActivity old = controller.get();
        controller.recreate();
        MainActivity main = controller.get();
        // A different instance proves the activity was really rebuilt.
        assertNotSame(old, main);
        // Matched by class, not identity, because a restored sheet would be a new object.
        waitFor(sheet.getClass().getSimpleName() + " gone", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (sheet.getClass().isInstance(f)) return false;
            }
            return true;
        });
        return main;
    }

    private static Ministry_Fragment page(MainActivity main) {
        // isAdded skips show pages still listed but no longer attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Ministry_Fragment && f.isAdded()) return (Ministry_Fragment) f;
        }
        return null;
    }

    /** Taps a show's tile in Home's grid and returns the show page's details row. */
    private static View showPage(MainActivity main, String title) {
        waitForFragment(main, "Home Fragment");
        RecyclerView grid = main.findViewById(R.id.all_ministries_recycleview);
        waitFor("the grid", () -> grid.getAdapter().getItemCount() > 0);
        // Scrolls one position at a time until the title is laid out or every position has been
        // tried.
        for (int i = 0; findText(grid, title) == null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            idle(100);
        }
        View tile = findText(grid, title);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        waitFor("show page " + title, () -> page(main) != null && title.equals(main.getSupportActionBar().getTitle().toString()));
        return detailsRow(main);
    }

    /** The details row of the show page on top, once its list is up. */
    private static View detailsRow(MainActivity main) {
        // The page must be resumed and its list filled, since after a recreate the page can exist
        // before its rows are.
        waitFor("show page", () -> page(main) != null && page(main).isResumed()
                && ((RecyclerView) page(main).getView().findViewById(R.id.ministryViewFrag)).getChildCount() > 0);
        return ((RecyclerView) page(main).getView().findViewById(R.id.ministryViewFrag)).getChildAt(0);
    }

    @Test
    public void homeAndShowPageSheetsCloseWhenRecreated() {
        MainActivity main = start();
        waitForFragment(main, "Home Fragment");
        // The long press returns the sheet, which recreate then checks is gone from the new
        // activity.
        main = recreate(longPress(main, main.findViewById(R.id.pager), "Morning Light", R.id.card_container));
        waitForFragment(main, "Home Fragment");
        main = recreate(longPress(main, main.findViewById(R.id.all_ministries_recycleview), "Grace Today", R.id.card_container));

        View row = showPage(main, "Grace Today");
        main = recreate(longPress(main, row.findViewById(R.id.archives), "Hope After Loss", R.id.archive_container));
        // The show page must come back with its list after the sheet closes.
        detailsRow(main);
    }

    @Test
    public void navigationScreenAndOfferSheetsCloseWhenRecreated() {
        MainActivity main = start();
        main = recreate(longPress(main, navigate(main, R.id.menu_trendingBTN, "Trending Fragment").getView(), "Grace for Today", R.id.card_container));
        // Search sheets opened from the shows list and the episodes list.
        main = recreate(searchSheet(main, R.id.shows_list, "Grace Today"));
        main = recreate(searchSheet(main, R.id.episodes_list, "Grace for Today"));

        navigate(main, R.id.menu_homeBTN, "Home Fragment");
        // The offer button opens the sheet that shown returns.
        showPage(main, "Morning Light").findViewById(R.id.offer_button).performClick();
        main = recreate(shown(main));
        detailsRow(main);
    }

    @Test
    public void meSheetsCloseWhenRecreated() {
        // A login, one followed show and one playlist entry give both Me lists a row to
        // long-press.
        logIn("tok-lydia-0001", "Lydia");
        new DBHandler(app).addShow(new Model_UserFollowedShows(2));
        new DBHandler(app).addPlaylistEpisode(101, 1001);
        MainActivity main = start();

        View me = navigate(main, R.id.menu_meBTN, "Profile Fragment").getView();
        main = recreate(longPress(main, me.findViewById(R.id.following_list), "Grace Today", R.id.card_view));
        View meAgain = waitForFragment(main, "Profile Fragment").getView();
        main = recreate(longPress(main, meAgain.findViewById(R.id.playlist_list), "Grace in the Morning", R.id.card_view));
        waitForFragment(main, "Profile Fragment");
    }

    @Test
    public void liveAndArchivesSheetsCloseWhenRecreatedAndTheirScreensComeBack() {
        MainActivity main = start();
        // The Live screen must come back after its sheet closes.
        main = recreate(liveSheet(main));
        waitForFragment(main, "Live Fragment");

        navigate(main, R.id.menu_homeBTN, "Home Fragment");
        // The "see all episodes" link opens the archives screen above the show page.
        showPage(main, "Grace Today").findViewById(R.id.see_all_episodes_tv).performClick();
        Fragment archives = waitForFragment(main, "Ministry Archives Fragment");
        main = recreate(longPress(main, archives.getView(), "Hope After Loss", R.id.archive_container));
        waitForFragment(main, "Ministry Archives Fragment");
        // The show page under the archives came back without a view; it is saved again here.
        controller.recreate();
        main = controller.get();
        waitForFragment(main, "Ministry Archives Fragment");
        // Back must return to the show page, whose details row must appear again.
        main.onBackPressed();
        detailsRow(main);
    }
}
