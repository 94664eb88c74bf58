/*
 * Opens the Me screen from MainActivity's navigation sheet for users in the stub's data and checks
 * its three RecyclerViews (Oneplace, following and playlist) together with the notification dots,
 * the long-press sheets, the logged-out prompt and the web login that reloads the screen. The
 * @Before method registers media info for every stub episode's full and clip files so that
 * ShadowMediaPlayer can prepare them. openMe and loaded run in that order: openMe taps the menu
 * item and waits for the fragment tagged "Profile Fragment", and loaded then waits until the
 * playlist list has rows and returns the screen view. Tests call loaded again after each
 * navigation or reload before reading cards. Card taps are checked through openShowPageFrom, which
 * waits for a resumed show page that shows the show's title.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixdenia.android.R;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

/** Issue 9: my channel (Me_Fragment) and its Oneplace cards, from MainActivity against the stub. */
public class MeJobsTest extends AppTest {

    /**
     * Each URL is the content base, /media/, the show's slug, the episode id and the kind; for
     * example slug s, episode 101 and kind clip give base/media/s/101-clip.mp4. Every file gets a
     * 60000 ms duration and no preparation delay.
     */
    @Before
    public void media() {
        for (StubData.Episode e : stub.data.episodes) {
            for (String kind : new String[]{"full", "clip"}) {
                String url = stub.content.baseUrl() + "/media/" + stub.data.show(e.showId).slug + "/" + e.episodeId + "-" + kind + ".mp4";
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    /** Opens "Me" from the navigation sheet, returning the sheet's label for it. */
    private String openMe(MainActivity main) {
        NavigationView navigation = navigation(main);
        // The label is read before the tap, and tests compare it with the user's channel title.
        String label = navigation.getMenu().findItem(R.id.menu_meBTN).getTitle().toString();
        navigation.getMenu().performIdentifierAction(R.id.menu_meBTN, 0);
        waitForFragment(main, "Profile Fragment");
        return label;
    }

    /** Waits for Me's three lists (the playlist adapter is set last) and returns the screen. */
    private View loaded(MainActivity main) {
        waitFor("Me lists", () -> {
            RecyclerView playlist = fragment(main, "Profile Fragment").getView().findViewById(R.id.playlist_list);
            // Both an adapter and at least one child are required; an empty list still shows one
            // no-content card, so the count becomes positive in every case.
            return playlist.getAdapter() != null && playlist.getChildCount() > 0;
        });
        // The extra idle lets the other two lists and their dots settle after the playlist.
        idle(300);
        return fragment(main, "Profile Fragment").getView();
    }

    /**
     * position is an index among the views laid out, which matches the adapter position only while
     * the list has not been scrolled.
     */
    private static View card(View screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).getChildAt(position);
    }

    /**
     * A dot counts as shown only when it is VISIBLE; GONE and INVISIBLE both count as no dot.
     */
    private static boolean dot(View screen, int position) {
        return card(screen, R.id.following_list, position).findViewById(R.id.notificationDot).getVisibility() == View.VISIBLE;
    }

    private void openShowPageFrom(MainActivity main, View card, int showId) {
        // Tapping a card must open Ministry_Fragment, looked up under the "Ministry Fragment" tag.
        card.performClick();
        // The details row, which shows the show's title, is set once the show's topics arrive.
        waitFor("show page " + showId, () -> fragment(main, "Ministry Fragment") instanceof Ministry_Fragment
                && fragment(main, "Ministry Fragment").isResumed()
                && texts(fragment(main, "Ministry Fragment").getView()).contains(stub.data.show(showId).title));
    }

    @Test
    public void loggedInMeListsTheUsersThreeListsAndCardsOpenTheShowPage() {
        logIn("tok-lydia-0001", "Lydia");
        MainActivity main = startMain();
        // The menu label uses the stored first name, as in "Name's Channel".
        assertEquals("Lydia's Channel", openMe(main));
        View me = loaded(main);
        assertEquals("Lydia's Channel", main.getSupportActionBar().getTitle().toString());
        assertTrue(texts(me.findViewById(R.id.oneplace_list)).containsAll(Arrays.asList("Morning Light Radio", "Hope Hour Podcast")));
        // The Oneplace list must hold exactly two cards.
        assertEquals(2, ((RecyclerView) me.findViewById(R.id.oneplace_list)).getAdapter().getItemCount());
        assertTrue(texts(me.findViewById(R.id.following_list)).containsAll(Arrays.asList("Morning Light", "Grace Today", "Hope Hour")));
        assertTrue(texts(me.findViewById(R.id.playlist_list)).containsAll(Arrays.asList("Grace in the Morning", "The Word at Work")));
        // Shows 1 and 4 have unviewed content.
        assertTrue(dot(me, 0));
        // Show 3 is the only followed show without unviewed content.
        assertFalse(dot(me, 1));
        assertTrue(dot(me, 2));

        // The show page posts its timestamp, so back on Me the dot of show 1 is gone.
        openShowPageFrom(main, card(me, R.id.following_list, 0), 1);
        // The stub's follow record for user and show 1 must have unviewedContent cleared before
        // the test goes back.
        waitFor("timestamp posted", () -> !stub.data.follow(stub.data.userByToken("tok-lydia-0001"), 1).unviewedContent);
        main.onBackPressed();
        // Me loads again on return, so its view is fetched anew before the dots are read.
        me = loaded(main);
        assertFalse(dot(me, 0));
        // Show 4's dot stays, since only show 1's page was visited.
        assertTrue(dot(me, 2));

        // The second playlist card must open show 3's page.
        openShowPageFrom(main, card(me, R.id.playlist_list, 1), 3);
    }

    @Test
    public void emptyListsShowTheirNoContentCards() {
        // This user has nothing in any of the three lists.
        logIn("tok-tom-0002", "Tom");
        MainActivity main = startMain();
        assertEquals("Tom's Channel", openMe(main));
        View me = loaded(main);
        for (int list : new int[]{R.id.oneplace_list, R.id.following_list, R.id.playlist_list}) {
            RecyclerView recycler = me.findViewById(list);
            // Each list has exactly one child: the no-content card, with its data container
            // hidden.
            assertEquals(1, recycler.getChildCount());
            assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.no_content_container).getVisibility());
            assertEquals(View.GONE, recycler.getChildAt(0).findViewById(R.id.data_container).getVisibility());
        }
    }

    @Test
    public void loggedOutMeShowsTheLoginPromptAndReloadsAfterTheWebLogin() {
        // No login is stored, so Me starts logged out.
        MainActivity main = startMain();
        openMe(main);
        View me = fragment(main, "Profile Fragment").getView();
        assertEquals("Your Channel", main.getSupportActionBar().getTitle().toString());
        // Logged out, the scrolling content is hidden and only the login prompt shows.
        assertEquals(View.GONE, me.findViewById(R.id.root_nested_scroll_view).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_linearlyt).getVisibility());

        me = logInFromMe(main, "tok-lydia-0001", "Lydia");
        assertEquals(View.VISIBLE, me.findViewById(R.id.root_nested_scroll_view).getVisibility());
        assertTrue(texts(me.findViewById(R.id.following_list)).contains("Grace Today"));
        assertEquals("Lydia's Channel", main.getSupportActionBar().getTitle().toString());
    }

    /** Taps Me's login prompt, signs in on the web login page as the token's user, and returns Me once reloaded. */
    private View logInFromMe(MainActivity main, String token, String firstName) {
        fragment(main, "Profile Fragment").getView().findViewById(R.id.empty_loginBTN).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        // Me's prompt starts the web login with the "Login and Reload" action.
        assertEquals("Login and Reload", login.getStringExtra("Action"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, login).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, stub.pass.baseUrl() + "/login/done?userToken=" + token);
        // The page has to finish itself as soon as it sees the redirect that carries the token.
        assertTrue(web.isFinishing());
        waitFor("user info", () -> firstName.equals(new LSDatastore(app).getFirstName()));
        // The result code is passed as RESULT_OK; only the result intent is taken from the page.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        return loaded(main);
    }

    /** Logged out in Settings, Back to Me and signed in there as another user: Me lists that user's lists. */
    @Test
    public void anotherUserSignedInFromMeSeesTheirOwnLists() {
        logIn("tok-lydia-0001", "Lydia");
        MainActivity main = startMain();
        openMe(main);
        loaded(main);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        waitForFragment(main, "Settings Fragment").getView().findViewById(R.id.log_in_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("logged out", () -> !new LSDatastore(app).isLoggedIn());
        // Back returns to Me, which is now logged out.
        main.onBackPressed();
        waitForFragment(main, "Profile Fragment");

        View me = logInFromMe(main, "tok-tom-0002", "Tom");
        // Oneplace is left out; the first following and playlist cards must be no-content cards.
        for (int list : new int[]{R.id.following_list, R.id.playlist_list}) {
            assertEquals(View.VISIBLE, card(me, list, 0).findViewById(R.id.no_content_container).getVisibility());
        }
    }

    /** A playlist longer than the screen, scrolled across and back: every card shows its own episode. */
    @Test
    public void scrolledPlaylistCardsShowTheirOwnEpisodes() {
        logIn("tok-mara-0003", "Mara");
        MainActivity main = startMain();
        openMe(main);
        RecyclerView playlist = loaded(main).findViewById(R.id.playlist_list);
        List<StubData.PlaylistEntry> entries = stub.data.userByToken("tok-mara-0003").entries;
        // Fewer cards are laid out than there are entries, so scrolling has to reuse card views.
        assertTrue(playlist.getChildCount() < entries.size());
        for (int step = 0; step < 16; step++) {
            for (int i = 0; i < playlist.getChildCount(); i++) {
                View card = playlist.getChildAt(i);
                // The expected title is found through the card's adapter position, not its child
                // index, because children shift as the list scrolls.
                String title = stub.data.episode(entries.get(playlist.getChildAdapterPosition(card)).episodeId).title;
                assertEquals(title, ((TextView) card.findViewById(R.id.card_header)).getText().toString());
            }
            // Steps 0 to 7 scroll right by half the width and steps 8 to 15 scroll left by the
            // same amount; with a width of 1000 each step moves 500 px. Titles are checked before
            // every step.
            playlist.scrollBy((step < 8 ? 1 : -1) * playlist.getWidth() / 2, 0);
            idle(100);
        }
    }

    @Test
    public void longPressSheetsUnfollowAndRemoveThenMeReloads() {
        logIn("tok-lydia-0001", "Lydia");
        MainActivity main = startMain();
        openMe(main);
        View me = loaded(main);

        // Long-presses the second following card.
        card(me, R.id.following_list, 1).performLongClick();
        idle(200);
        // The cast shows that while the sheet is up, the fragment found under the "Profile
        // Fragment" tag is this sheet.
        Me_Fragment_Following_BottomSheet unfollow = (Me_Fragment_Following_BottomSheet) fragment(main, "Profile Fragment");
        unfollow.getDialog().findViewById(R.id.follow_button).performClick();
        // Waits until the tag resolves to Me_Fragment again, with a view and two following cards,
        // one fewer than the three it started with.
        waitFor("Me reloaded without Grace Today", () -> fragment(main, "Profile Fragment") instanceof Me_Fragment
                && fragment(main, "Profile Fragment").getView() != null
                && ((RecyclerView) fragment(main, "Profile Fragment").getView().findViewById(R.id.following_list)).getChildCount() == 2);
        // The list is read again through loaded so the playlist is in place before the next long
        // press.
        me = loaded(main);
        assertFalse(texts(me.findViewById(R.id.following_list)).contains("Grace Today"));

        // Long-presses the first playlist card.
        card(me, R.id.playlist_list, 0).performLongClick();
        idle(200);
        // The playlist sheet also appears under the "Profile Fragment" tag.
        Me_Fragment_Playlist_BottomSheet remove = (Me_Fragment_Playlist_BottomSheet) fragment(main, "Profile Fragment");
        remove.getDialog().findViewById(R.id.playlist_button).performClick();
        // The playlist must drop from two cards to one after the removal.
        waitFor("Me reloaded without Grace in the Morning", () -> fragment(main, "Profile Fragment") instanceof Me_Fragment
                && fragment(main, "Profile Fragment").getView() != null
                && ((RecyclerView) fragment(main, "Profile Fragment").getView().findViewById(R.id.playlist_list)).getChildCount() == 1);
        List<String> playlist = texts(fragment(main, "Profile Fragment").getView().findViewById(R.id.playlist_list));
        assertTrue(playlist.contains("The Word at Work"));
        assertFalse(playlist.contains("Grace in the Morning"));
    }

    @Test
    public void oneplaceImageOpensItsUrlOnlyWhenAnAppCanHandleIt() {
        logIn("tok-lydia-0001", "Lydia");
        MainActivity main = startMain();
        openMe(main);
        View me = loaded(main);
        // The Oneplace card's image points at this URL.
        String url = "https://site.broadcast.example/other/morning-light";

        card(me, R.id.oneplace_list, 0).findViewById(R.id.host_image).performClick();
        // No app resolves the URL yet, so the tap must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // With a browser registered for this ACTION_VIEW, the same tap now has to start the view.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        card(me, R.id.oneplace_list, 0).findViewById(R.id.host_image).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /**
     * A followed show whose episodes are not out yet opens nothing, and of two following or two
     * playlist cards tapped one after the other before the first page has loaded, the one tapped
     * last opens.
     */
    @Test
    public void followedShowWithoutEpisodesOpensNothingAndOfTwoQuickTapsTheLastOpens() {
        logIn("tok-lydia-0001", "Lydia");
        MainActivity main = startMain();
        openMe(main);
        View me = loaded(main);
        // Hope Hour's episodes are not out yet.
        stub.data.episodes.removeIf(e -> e.showId == 4);
        // The third following card is show 4, whose request now finds no episodes.
        card(me, R.id.following_list, 2).performClick();
        // The wait lets show 4's request go out before the next tap.
        sleep(1000);
        // Requests run in order, so once Morning Light's page is open, Hope Hour's answer has come.
        openShowPageFrom(main, card(me, R.id.following_list, 0), 1);
        main.onBackPressed();

        me = loaded(main);
        // First following card, show 1.
        card(me, R.id.following_list, 0).performClick();
        // The first tap's show request is on its way before the second tap.
        sleep(1000);
        // The second card, show 2, was tapped last, so its page is the one that must open.
        openShowPageFrom(main, card(me, R.id.following_list, 1), 2);
        main.onBackPressed();
        main.onBackPressed();

        me = loaded(main);
        // First playlist card, then the second; show 3's page must open.
        card(me, R.id.playlist_list, 0).performClick();
        sleep(1000);
        openShowPageFrom(main, card(me, R.id.playlist_list, 1), 3);
        // The page must play the second playlist entry's episode, not merely show its show.
        assertEquals("The Word at Work", ((TextView) fragment(main, "Ministry Fragment").getView().findViewById(R.id.video_title)).getText().toString());
    }
}
