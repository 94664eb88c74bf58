/*
 * Checks, by driving MainActivity under Robolectric, that follow, unfollow and playlist add or
 * remove change both the stub's data and the local DBHandler tables. It also checks that, when
 * logged out, each sheet and the show page start WebViewActivity with their own Action extra and
 * login query. The sheet helpers each reach one screen, long-press a row and return the dialog,
 * and tap then clears the toasts, clicks and waits for the toast MainActivity raises. logInOnPage
 * plays the web login against the stub pass server; the activity's result is then handed back to
 * MainActivity with receiveResult. Several tests depend on step order, because each toggle
 * reverses the state the step before left.
 */
package com.ixdenia.mobile.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Follow/unfollow, the playlist and the web login they fall back on, from the sheets that offer them. */
public class FollowPlaylistLoginTest extends AppTest {

    /**
     * Tokens of two users in the stub's data; user, stubFollows and entry look records up by these
     * strings, and logIn is given them to sign the app in as that user.
     */
    private static final String TOM = "tok-tom-0002", LYDIA = "tok-lydia-0001";

    /**
     * Looks the user up again on each call rather than keeping the record, so checks see whatever
     * the stub's data holds at that moment.
     */
    private StubData.User user(String token) {
        return stub.data.userByToken(token);
    }

    private boolean stubFollows(String token, int showId) {
        // A non-null follow record counts as following; this is the server-side half that every
        // follow assertion pairs with db().isFollowing.
        return stub.data.follow(user(token), showId) != null;
    }

    private DBHandler db() {
        // A new DBHandler over the app context per check, so each assertion reads the local tables
        // as they stand after the app's own writes.
        return new DBHandler(app);
    }

    /** Home's pager card for Morning Light. */
    private static DialogFragment homeSheet(MainActivity main) {
        // Home must be shown before its pager is in the layout; the card_container id tells
        // longPress which ancestor of the title text to press.
        waitForFragment(main, "Home Fragment");
        return longPress(main, main.findViewById(R.id.pager), "Morning Light", R.id.card_container);
    }

    /** A row of the show page's archives list, on Grace Today's page (opened from Home's grid if not open yet). */
    private static DialogFragment detailsArchiveSheet(MainActivity main, String episodeTitle) {
        // Reuses an open show page's details row when there is one, so successive calls on the
        // same page do not navigate again; otherwise opens Grace Today from Home's grid.
        View row = page(main) != null ? detailsRow(main, "Grace Today") : showPage(main, "Grace Today");
        return longPress(main, row.findViewById(R.id.archives), episodeTitle, R.id.archive_container);
    }

    /** Trending's row of an episode, reached through the navigation sheet. */
    private static DialogFragment trendingSheet(MainActivity main, String episodeTitle) {
        // The Trending fragment's root view is searched for the episode title, so the row must be
        // bound before the long press finds it.
        return longPress(main, navigate(main, R.id.menu_trendingBTN, "Trending Fragment").getView(), episodeTitle, R.id.card_container);
    }

    private static TextView view(DialogFragment sheet, int id) {
        // Sheet buttons sit in the dialog's window rather than the fragment's view tree, so
        // lookups go through getDialog().
        return sheet.getDialog().findViewById(id);
    }

    private static void waitForToast(String text) {
        // Matches the latest toast only by equal text, so a toast left from an earlier step would
        // satisfy it at once; tap resets the toasts first for that reason.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A row of Grace Today's archives screen ("see all episodes" on its show page). */
    private static DialogFragment allArchiveSheet(MainActivity main, String episodeTitle) {
        Fragment archives = fragment(main, "Ministry Archives Fragment");
        // A null from fragment() also fails instanceof, so both "no archives screen yet" and
        // "another fragment under that tag" lead to opening it.
        if (!(archives instanceof Ministry_All_Archives_Fragment)) {
            View row = page(main) != null ? detailsRow(main, "Grace Today") : showPage(main, "Grace Today");
            // The see-all link lives in the show page's details row, so the page must be open and
            // bound before the click.
            row.findViewById(R.id.see_all_episodes_tv).performClick();
            archives = waitForFragment(main, "Ministry Archives Fragment");
        }
        // The returned sheet is for the row whose text equals the title, found inside the archives
        // screen's own view.
        return longPress(main, archives.getView(), episodeTitle, R.id.archive_container);
    }

    /** Long-presses a show's tile in Home's all-ministries grid. */
    private static DialogFragment allMinistriesSheet(MainActivity main, String title) {
        // Waits for Home so its all-ministries grid exists before it is searched.
        waitForFragment(main, "Home Fragment");
        return longPress(main, main.findViewById(R.id.all_ministries_recycleview), title, R.id.card_container);
    }

    /** Taps a show's tile in Home's grid and returns the show page's details row. */
    private static View showPage(MainActivity main, String title) {
        waitForFragment(main, "Home Fragment");
        RecyclerView grid = main.findViewById(R.id.all_ministries_recycleview);
        // Tiles bind after the shows arrive from the server, so the title text may not exist yet
        // when Home is first shown.
        waitFor("tile " + title, () -> findText(grid, title) != null);
        ((View) findText(grid, title).getParent()).performClick();
        // The parent of the title text is the clickable tile; the details row returned is from the
        // page that the click opens.
        return detailsRow(main, title);
    }

    private static View detailsRow(MainActivity main, String title) {
        // All four conditions are needed: a page exists, it is resumed, the action bar title
        // matches (so an older page of another show does not pass) and the details list has bound
        // its first child.
        waitFor("show page " + title, () -> page(main) != null && page(main).isResumed()
                && title.equals(main.getSupportActionBar().getTitle().toString())
                && ((RecyclerView) page(main).getView().findViewById(R.id.ministryViewFrag)).getChildCount() > 0);
        // Child 0 of ministryViewFrag is the details row that holds the follow button, the
        // archives list and the see-all link the tests use.
        return ((RecyclerView) page(main).getView().findViewById(R.id.ministryViewFrag)).getChildAt(0);
    }

    /** The show page (a sheet on it goes under the same tag). */
    private static Ministry_Fragment page(MainActivity main) {
        // Scans every fragment instead of looking up a tag, because a sheet over the page is shown
        // under the same tag; only an added Ministry_Fragment counts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Ministry_Fragment && f.isAdded()) return (Ministry_Fragment) f;
        }
        // Null means no show page is open, which detailsArchiveSheet and allArchiveSheet use to
        // decide whether to open one.
        return null;
    }

    /** The episode a show page plays. */
    private static int pageEpisode(MainActivity main) {
        // The first entry of the "Episode_Array" argument; after an archive follow the tests
        // expect the tapped episode here, for example 105 for "Forgiving Again".
        return ((ArrayList<Model_EpisodeIndividual>) page(main).getArguments().getSerializable("Episode_Array")).get(0).episodeId;
    }

    private static Me_Fragment openMe(MainActivity main) {
        // The cast holds only if the Me menu item opens Me_Fragment under "Profile Fragment";
        // otherwise it throws ClassCastException.
        return (Me_Fragment) navigate(main, R.id.menu_meBTN, "Profile Fragment");
    }

    /** Taps a sheet's button and waits for the toast MainActivity shows for its "Display" broadcast. */
    private static void tapAndSee(DialogFragment sheet, int button, String toast) {
        tap(view(sheet, button), toast);
    }

    private static void tap(View button, String toast) {
        // Clearing first means waitForToast can only be satisfied by a toast raised after this
        // click.
        ShadowToast.reset();
        button.performClick();
        waitForToast(toast);
    }

    @Test
    public void followAndUnfollowFromHomeCardSheet() {
        // Signs in with the token whose stub user follows nothing yet in this test, so the first
        // tap must follow.
        logIn(TOM, "Tom");
        MainActivity main = startMain();
        // The label reflects the local followed-shows table, which holds no row for show 1 at this
        // point.
        TextView follow = view(homeSheet(main), R.id.follow_button);
        assertEquals("Follow", follow.getText().toString());
        tap(follow, "Success");
        // Both halves must change: the stub's follow record and the local row for show 1.
        assertTrue(stubFollows(TOM, 1) && db().isFollowing(1));
        // The same TextView relabels in place after the call answers, without reopening the sheet.
        assertEquals("Unfollow", follow.getText().toString());

        // The local table says "following", so the next tap unfollows.
        follow = view(homeSheet(main), R.id.follow_button);
        assertEquals("Unfollow", follow.getText().toString());
        tap(follow, "Success");
        // With || the assertion fails if either the stub or the local table still shows the
        // follow.
        assertFalse(stubFollows(TOM, 1) || db().isFollowing(1));
        assertEquals("Follow", follow.getText().toString());
    }

    /** Each entry point toggles show 2 in turn, so the local table sends follows and unfollows alternately. */
    @Test
    public void everyOtherEntryPointFollowsAndUnfollowsAndMainActsOnItsBroadcast() {
        logIn(TOM, "Tom");
        MainActivity main = startMain();
        // The first of eight toggles of show 2: odd steps follow and even steps unfollow, so
        // reordering the steps changes what each one sends.
        tapAndSee(allMinistriesSheet(main, "Grace Today"), R.id.follow_button, "Success");
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));
        // An unfollow from the show page's archive sheet broadcasts "Reload": MainActivity reloads the page.
        DialogFragment sheet = detailsArchiveSheet(main, "Forgiving Again");
        // The old root view is kept so the reload wait can tell a rebuilt page from the same one.
        View before = page(main).getView();
        view(sheet, R.id.follow_button).performClick();
        waitFor("page reloaded", () -> page(main).isResumed() && page(main).getView() != before);
        assertFalse(stubFollows(TOM, 2) || db().isFollowing(2));

        // A follow from an archive sheet broadcasts "Reload To Archive": MainActivity opens that episode's show page.
        view(detailsArchiveSheet(main, "Forgiving Again"), R.id.follow_button).performClick();
        // 105 is "Forgiving Again", the row that was long-pressed, so the page MainActivity opens
        // must be built for that episode.
        waitFor("archive page", () -> page(main) != null && page(main).isResumed() && pageEpisode(main) == 105);
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));

        // The show page's own follow button.
        TextView pageFollow = detailsRow(main, "Grace Today").findViewById(R.id.follow_button);
        assertEquals("Unfollow", pageFollow.getText().toString());
        // Cleared before the click so waitForToast matches only this button's toast.
        ShadowToast.reset();
        pageFollow.performClick();
        waitForToast("Success");
        assertFalse(stubFollows(TOM, 2) || db().isFollowing(2));
        assertEquals("Follow", pageFollow.getText().toString());

        // From the all-archives screen the follow also opens the tapped episode's page, here 104
        // for "Grace for Today".
        view(allArchiveSheet(main, "Grace for Today"), R.id.follow_button).performClick();
        waitFor("archive page", () -> page(main) != null && page(main).isResumed() && pageEpisode(main) == 104);
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));

        // Unfollow from the Live sheet; the next three lines alternate through Trending and both
        // Search lists.
        tapAndSee(liveSheet(main), R.id.follow_button, "Success");
        assertFalse(stubFollows(TOM, 2) || db().isFollowing(2));
        tapAndSee(trendingSheet(main, "Grace for Today"), R.id.follow_button, "Success");
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));
        tapAndSee(searchSheet(main, R.id.shows_list, "Grace Today"), R.id.follow_button, "Success");
        assertFalse(stubFollows(TOM, 2) || db().isFollowing(2));
        tapAndSee(searchSheet(main, R.id.episodes_list, "Grace for Today"), R.id.follow_button, "Success");
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));
    }

    /** Me's following sheet only unfollows, and its "Reload" broadcast makes MainActivity reload Me. */
    @Test
    public void meFollowingSheetUnfollowsAndMeReloads() {
        // Signs in as the second user, whose stub follow of show 2 is to be removed from Me's
        // list.
        logIn(LYDIA, "Lydia");
        // Seeds the local followed table so Me's following list has a Grace Today row to
        // long-press.
        db().addShow(new Model_UserFollowedShows(2));
        MainActivity main = startMain();
        Me_Fragment me = openMe(main);
        // Kept so the reload wait can detect a new view after the "Reload" broadcast.
        View before = me.getView();
        view(longPress(main, before.findViewById(R.id.following_list), "Grace Today", R.id.card_view), R.id.follow_button).performClick();
        // Waits rather than asserting right away, since the unfollow finishes on the network
        // before either side changes.
        waitFor("unfollowed", () -> !stubFollows(LYDIA, 2) && !db().isFollowing(2));
        waitFor("Me reloaded", () -> me.isResumed() && me.getView() != null && me.getView() != before);
    }

    /** Job 2: add, where the list gives back the playlist id, then remove with that id; Me's sheet only removes. */
    @Test
    public void playlistAddAndRemoveFromTheSheets() {
        logIn(LYDIA, "Lydia");
        MainActivity main = startMain();
        // The show page's archive sheet adds; its "Reload" broadcast makes MainActivity reload the page.
        DialogFragment sheet = detailsArchiveSheet(main, "Hope After Loss");
        View before = page(main).getView();
        view(sheet, R.id.playlist_add).performClick();
        // The add is confirmed on both sides before the id is compared; the server's entry is read
        // under the stub.data lock.
        waitFor("added 106", () -> entry(LYDIA, 106) != null && db().isPlaylistEpisodeAdded(106));
        // The local row must hold the same userPlaylistEpisodeId the server assigned, because a
        // later remove sends that id.
        assertEquals(entry(LYDIA, 106).userPlaylistEpisodeId, (int) db().getUserPlaylistEpisodeIdFromDB(106));
        waitFor("page reloaded", () -> page(main).isResumed() && page(main).getView() != before);
        // The all-archives sheet's button now removes, because the local table marks 106 as added.
        tapAndSee(allArchiveSheet(main, "Hope After Loss"), R.id.playlist_add, "Success");
        assertNull(entry(LYDIA, 106));
        assertFalse(db().isPlaylistEpisodeAdded(106));

        // Trending's sheet uses the R.id.playlist button for the same add action that the archive
        // sheets put on playlist_add.
        TextView playlist = view(trendingSheet(main, "Grace for Today"), R.id.playlist);
        assertEquals("Add to Playlist", playlist.getText().toString());
        tap(playlist, "Success");
        // The local row appears only after the server has answered, so the wait comes before
        // reading the id.
        waitFor("playlist id", () -> db().isPlaylistEpisodeAdded(104));
        int id = entry(LYDIA, 104).userPlaylistEpisodeId;
        assertEquals(id, (int) db().getUserPlaylistEpisodeIdFromDB(104));
        // Adding 104 also left show 2 followed in the local table.
        assertTrue(db().isFollowing(2));
        assertEquals("Remove from Playlist", playlist.getText().toString());

        playlist = view(searchSheet(main, R.id.episodes_list, "Grace for Today"), R.id.playlist_add);
        // The Search sheet reads the same local table, so it already offers removal.
        assertEquals("Remove from Playlist", playlist.getText().toString());
        tap(playlist, "Success");
        assertNull(entry(LYDIA, 104));
        assertFalse(db().isPlaylistEpisodeAdded(104));

        // Seeds episode 101 with playlist id 1001 locally so Me's playlist list has a "Grace in
        // the Morning" row to long-press.
        db().addPlaylistEpisode(101, 1001);
        Me_Fragment me = openMe(main);
        View meBefore = me.getView();
        view(longPress(main, meBefore.findViewById(R.id.playlist_list), "Grace in the Morning", R.id.card_view), R.id.playlist_button).performClick();
        // Both the stub entry and the local row must be gone before the reload is checked.
        waitFor("removed 101", () -> entry(LYDIA, 101) == null && !db().isPlaylistEpisodeAdded(101));
        waitFor("Me reloaded", () -> me.isResumed() && me.getView() != null && me.getView() != meBefore);
    }

    private StubData.PlaylistEntry entry(String token, int episodeId) {
        // Walks the user's entries while holding the stub.data monitor, which keeps it from
        // reading the list while the server handles a request.
        synchronized (stub.data) {
            for (StubData.PlaylistEntry p : user(token).entries) if (p.episodeId == episodeId) return p;
        }
        // Null means the episode is not on the server's list; tests assert this after a remove.
        return null;
    }

    /** A failed call is shown and leaves the local tables as they were. */
    @Test
    public void failedActionIsShownAndStoresNothing() {
        // A token the stub has no user for, so each server call in this test answers "Failed".
        logIn("tok-unknown", "Nobody");
        // Seeds a local follow so the button reads "Unfollow" and the failed call can be seen to
        // leave the row in place.
        db().addShow(new Model_UserFollowedShows(1));
        MainActivity main = startMain();
        TextView follow = view(homeSheet(main), R.id.follow_button);
        assertEquals("Unfollow", follow.getText().toString());
        tap(follow, "Failed");
        assertTrue(db().isFollowing(1));
        // A failed add must store neither the playlist row nor the follow of the episode's show.
        tapAndSee(trendingSheet(main, "Grace for Today"), R.id.playlist, "Failed");
        assertFalse(db().isPlaylistEpisodeAdded(104));
        assertFalse(db().isFollowing(2));
    }

    /**
     * Plays the browser on the page the login activity loaded: submits the stand-in's form on the
     * same path and query, and hands where it lands (the redirect, or the form again) to the page's client.
     */
    private WebViewActivity logInOnPage(Intent intent, String email, String password) throws Exception {
        // setup() runs the activity's lifecycle, so its WebView has been asked to load the
        // intent's URL before it is read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing; the URL it was given is read back and replayed
        // against the stub pass server.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("pass.broadcast.example", loaded.getHost());
        // Keeps the encoded query, for example "?next=follow&showId=2", so the server renders the
        // form for the same next step.
        String query = loaded.getEncodedQuery() == null ? "" : "?" + loaded.getEncodedQuery();
        // Fetches the login form over HTTP from the stub pass server at the same path.
        String form = new String(new URL(stub.pass.baseUrl() + loaded.getEncodedPath() + query).openStream().readAllBytes(), UTF_8);
        StringBuilder body = new StringBuilder("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        // Matches hidden inputs only when written with type, name and value in that order; each
        // pair is appended to the POST body as a browser would send it.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
        while (hidden.find()) body.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        HttpURLConnection post = (HttpURLConnection) new URL(stub.pass.baseUrl() + "/login").openConnection();
        // Redirects are not followed so the Location header can be read and handed to the page's
        // client as the browser's next page.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        // A 3xx answer means the login was accepted and Location is where it lands; any other code
        // means the form came back, as with a wrong password, so the client sees /login again.
        String landed = post.getResponseCode() / 100 == 3 ? post.getHeaderField("Location") : stub.pass.baseUrl() + "/login";
        // onPageFinished is where WebViewActivity's client reacts to the page reached; calling it
        // directly replaces the load that Robolectric does not perform.
        shadowOf(web).getWebViewClient().onPageFinished(web, landed);
        return activity;
    }

    private static Intent login(String action, Integer showId, Integer episodeId, String url) {
        // Builds the intent a caller would send; ShowId and EpisodeId go in as Integer and may be
        // null, as for a plain "Login".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("Action", action);
        intent.putExtra("ShowId", showId);
        intent.putExtra("EpisodeId", episodeId);
        intent.putExtra("Slug", "open-word");
        return intent;
    }

    /** The login page a tap started, checked for its Action and address. */
    private static ShadowActivity.IntentForResult loginStarted(MainActivity main, String action, String query) {
        // Takes the next started-for-result intent in order, so each call must follow the click
        // that started that intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getStringExtra("Action"));
        // The query after /login names the step that follows login, for example
        // "?next=playlist&episodeId=104"; an empty query is a plain login.
        assertEquals("https://pass.broadcast.example/login" + query, started.intent.getStringExtra("URL"));
        // Lets the main looper run what the click posted before the next sheet is opened.
        idle(100);
        return started;
    }

    private static void expectLogin(MainActivity main, DialogFragment sheet, int button, String action, String query) {
        view(sheet, button).performClick();
        loginStarted(main, action, query);
    }

    @Test
    public void loggedOutTheSheetsOpenTheLoginPageWithTheirAction() throws Exception {
        // No logIn call, so every button here must start the login page.
        MainActivity main = startMain();
        // The query shared by each step whose follow is of show 2; only Home's pager card asks for
        // show 1.
        String follow2 = "?next=follow&showId=2";
        expectLogin(main, homeSheet(main), R.id.follow_button, "Login and Follow", "?next=follow&showId=1");
        expectLogin(main, allMinistriesSheet(main, "Grace Today"), R.id.follow_button, "Login and Follow", follow2);
        // The show page's archive sheet sends "Login Follow and Reload", unlike the other sheets'
        // "Login and Follow".
        expectLogin(main, detailsArchiveSheet(main, "Hope After Loss"), R.id.follow_button, "Login Follow and Reload", follow2);
        expectLogin(main, detailsArchiveSheet(main, "Hope After Loss"), R.id.playlist_add, "Login Add to Playlist", "?next=playlist&episodeId=106");
        expectLogin(main, allArchiveSheet(main, "Grace for Today"), R.id.follow_button, "Login and Follow", follow2);
        expectLogin(main, allArchiveSheet(main, "Grace for Today"), R.id.playlist_add, "Login Add to Playlist", "?next=playlist&episodeId=104");
        expectLogin(main, liveSheet(main), R.id.follow_button, "Login and Follow", follow2);
        expectLogin(main, trendingSheet(main, "Grace for Today"), R.id.follow_button, "Login and Follow", follow2);
        expectLogin(main, trendingSheet(main, "Grace for Today"), R.id.playlist, "Login Add to Playlist", "?next=playlist&episodeId=104");
        expectLogin(main, searchSheet(main, R.id.shows_list, "Grace Today"), R.id.follow_button, "Login and Follow", follow2);
        expectLogin(main, searchSheet(main, R.id.episodes_list, "Grace for Today"), R.id.follow_button, "Login and Follow", follow2);
        expectLogin(main, searchSheet(main, R.id.episodes_list, "Grace for Today"), R.id.playlist_add, "Login Add to Playlist", "?next=playlist&episodeId=104");

        // The sheet that asked is gone when the page returns: the page itself did the bookkeeping.
        view(searchSheet(main, R.id.shows_list, "Grace Today"), R.id.follow_button).performClick();
        ShadowActivity.IntentForResult asked = loginStarted(main, "Login and Follow", follow2);
        // Logs in as the TOM user through the page; after the sheet is gone only the page can have
        // done the follow.
        WebViewActivity web = logInOnPage(asked.intent, "tom@listener.example", "tom-pass-2");
        // Hands the web activity's result to MainActivity under the original intent, as the
        // framework does when the page returns.
        shadowOf(main).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Logged in and following both come from the page, so the wait holds until both are set.
        waitFor("follow after login", () -> new LSDatastore(app).isLoggedIn() && db().isFollowing(2));
        assertTrue(stubFollows(TOM, 2));
    }

    /** Job 3: logged out, the show page's follow button goes through the web login, and MainActivity reloads the page (code 11). */
    @Test
    public void followOnShowPageLogsInOnTheWebPageAndThePageReloads() throws Exception {
        MainActivity main = startMain();
        showPage(main, "Grace Today").findViewById(R.id.follow_button).performClick();
        ShadowActivity.IntentForResult asked = loginStarted(main, "Login and Follow", "?next=follow&showId=2");
        // The request code also picks MainActivity's handling when the result comes back.
        assertEquals(11, asked.requestCode);

        WebViewActivity web = logInOnPage(asked.intent, "tom@listener.example", "tom-pass-2");
        LSDatastore store = new LSDatastore(app);
        // The page itself stores the login before any result reaches MainActivity.
        assertTrue(store.isLoggedIn());
        assertEquals(TOM, store.getToken());
        // Profile details arrive through a later call, so they are awaited rather than asserted at
        // once.
        waitFor("user info", () -> "tom@listener.example".equals(store.getEmail()));
        assertEquals("Tom Hale", store.getFirstName() + " " + store.getLastName());
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));
        // On success the page finishes itself with RESULT_OK.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        View before = page(main).getView();
        shadowOf(main).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitFor("page reloaded", () -> page(main).isResumed() && page(main).getView() != before);
        // After the reload the show page reads the new local follow, so the button offers
        // unfollow.
        assertEquals("Unfollow", ((TextView) detailsRow(main, "Grace Today").findViewById(R.id.follow_button)).getText().toString());
    }

    /** A refused login leaves the user out and adds nothing; "Login" and "Login Add to Playlist" keep their own books. */
    @Test
    public void loginActionsKeepTheirBooks() throws Exception {
        LSDatastore store = new LSDatastore(app);
        // One intent is reused for three logins on the page: refused, accepted, and accepted
        // again.
        Intent addToPlaylist = login("Login Add to Playlist", 3, 108, "https://pass.broadcast.example/login?next=playlist&episodeId=108");
        // A wrong password keeps the form, so the page neither finishes nor signs in.
        WebViewActivity refused = logInOnPage(addToPlaylist, "lydia@listener.example", "wrong");
        assertFalse(store.isLoggedIn());
        assertFalse(refused.isFinishing());
        assertNull(entry(LYDIA, 108));

        WebViewActivity plain = logInOnPage(login("Login", null, null, "https://pass.broadcast.example/login"), "tom@listener.example", "tom-pass-2");
        assertTrue(store.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        // A plain "Login" sends back a result intent with no extras.
        assertNull(shadowOf(plain).getResultIntent().getExtras());
        waitFor("user info", () -> "Tom".equals(store.getFirstName()));

        WebViewActivity playlist = logInOnPage(addToPlaylist, "lydia@listener.example", "lydia-pass-1");
        assertEquals(LYDIA, store.getToken());
        waitFor("playlist id", () -> db().isPlaylistEpisodeAdded(108));
        assertEquals(entry(LYDIA, 108).userPlaylistEpisodeId, (int) db().getUserPlaylistEpisodeIdFromDB(108));
        // Adding through the login page also follows the episode's show, here show 3, on both
        // sides.
        assertTrue(db().isFollowing(3));
        assertTrue(stubFollows(LYDIA, 3));
        assertEquals(Activity.RESULT_OK, shadowOf(playlist).getResultCode());
        waitFor("user info", () -> "Lydia".equals(store.getFirstName()));
        // The page adds an episode already on the list no second time: its entry keeps its id.
        int id = entry(LYDIA, 108).userPlaylistEpisodeId;
        // A second accepted login with the same add action.
        logInOnPage(addToPlaylist, "lydia@listener.example", "lydia-pass-1");
        assertEquals(id, entry(LYDIA, 108).userPlaylistEpisodeId);
    }

    /** "Login and Reload" returns its tag to Me, which reloads; "Login Follow and Reload" returns the ids and MainActivity opens them (code 13). */
    @Test
    public void loginResultsReachWhoAskedAndTheyReload() throws Exception {
        MainActivity main = startMain();
        Me_Fragment me = openMe(main);
        View before = me.getView();
        me.getView().findViewById(R.id.empty_loginBTN).performClick();
        // Me's login button sends "Login and Reload" with an empty query.
        ShadowActivity.IntentForResult asked = loginStarted(main, "Login and Reload", "");
        WebViewActivity web = logInOnPage(asked.intent, "tom@listener.example", "tom-pass-2");
        assertEquals("Profile Fragment", shadowOf(web).getResultIntent().getStringExtra("TagReturn"));
        shadowOf(main).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitFor("Me reloaded", () -> me.isResumed() && me.getView() != before);

        // Logs out in the store so that tapping the archive row asks for login again.
        new LSDatastore(app).setLoggedIn(null);
        main.onBackPressed();
        RecyclerView archives = showPage(main, "Grace Today").findViewById(R.id.archives);
        waitFor("archive rows", () -> findText(archives, "Forgiving Again") != null);
        View row = findText(archives, "Forgiving Again");
        while (row.getId() != R.id.archive_container) row = (View) row.getParent();
        // A plain tap on the archive row, not a button, asks for login with "next=archive".
        row.performClick();
        asked = loginStarted(main, "Login Follow and Reload", "?next=archive&showId=2");
        assertEquals(13, asked.requestCode);
        web = logInOnPage(asked.intent, "tom@listener.example", "tom-pass-2");
        assertTrue(stubFollows(TOM, 2) && db().isFollowing(2));
        // The result carries the show id and the tapped episode's id, which MainActivity uses to
        // open that page.
        assertEquals(2, shadowOf(web).getResultIntent().getIntExtra("ShowIdReturn", 0));
        assertEquals(105, shadowOf(web).getResultIntent().getIntExtra("EpisodeIdReturn", 0));
        shadowOf(main).receiveResult(asked.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitFor("episode 105 page", () -> page(main) != null && page(main).isResumed() && pageEpisode(main) == 105);
    }

    /** A show sheet made by newInstance has its show from its arguments and its context from the host: logged out, follow opens the login page. */
    @Test
    public void searchShowSheetMadeFromItsArgumentsOpensTheLoginPage() {
        MainActivity main = startMain();
        waitForFragment(main, "Home Fragment");
        StubData.Show grace = stub.data.show(2);
        // Built by hand from the stub's show 2; the image URL follows the stub content server's
        // path.
        com.ixdenia.android.model.Model_ShowIndividual show = new com.ixdenia.android.model.Model_ShowIndividual();
        show.showId = grace.showId;
        show.title = grace.title;
        show.hostName = grace.hostName;
        show.slug = grace.slug;
        show.imageUrl = stub.content.baseUrl() + "/images/" + grace.slug + "/show.png";
        // Shown straight through the fragment manager, so the sheet knows its show only from
        // newInstance's arguments.
        Search_Fragment_Shows_BottomSheet.newInstance(show).show(main.getSupportFragmentManager(), "SearchShowsBottomSheet");
        // shown(main) picks up the sheet just shown, whose follow must start login for show 2.
        expectLogin(main, shown(main), R.id.follow_button, "Login and Follow", "?next=follow&showId=2");
    }
}
