/*
 * Walks from Home to a show's page and exercises the sections of its details row: sharing, donate,
 * offer, live and remind-me, archives, topic chips and the Oneplace link. openShow finds the
 * show's tile in the all-ministries grid, scrolling until its text appears, taps it, and returns
 * the first child of the show page's list, which the tests treat as the details row. page, row and
 * first find screens by fragment class in MainActivity's fragment manager, and showPage waits for
 * a resumed page playing a given episode. Tests check the intents started on main, the fragments
 * that come up and, in some cases, the stub's recorded state such as follows and live hits. Some
 * tests change the stub's data before a step to see what the app then shows.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.ixdenia.android.R;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The show page's sections (Ministry_Details_Adapter) and the screens they open, from Home. */
public class ShowPageSectionsTest extends AppTest {

    /** Home -> the show's tile in the all-ministries grid -> its show page; returns the details row. */
    private View openShow(MainActivity main, String show, String episode) {
        waitForFragment(main, "Home Fragment");
        RecyclerView grid = main.findViewById(R.id.all_ministries_recycleview);
        waitFor("the grid", () -> grid.getAdapter().getItemCount() > 0);
        // Scrolls one position at a time until the show's text has been bound or the grid runs out
        // of items; tap then waits for the text again.
        for (int i = 0; findText(grid, show) == null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            idle(100);
        }
        tap(grid, show);
        // Passing null as old accepts any show page.
        return showPage(main, null, episode);
    }

    /** Waits for a show page other than {@code old} playing {@code episode}; returns its details row. */
    private static View showPage(MainActivity main, Ministry_Fragment old, String episode) {
        // page(main) != old excludes the page that was up before the tap, so the wait cannot pass
        // on that page while it still shows its own title.
        waitFor("show page of " + episode, () -> page(main) != old && page(main).isResumed()
                && episode.equals(((TextView) row(main).findViewById(R.id.video_title)).getText().toString()));
        return row(main);
    }

    /** Morning Light's show page, then its "Grace" topic chip; returns the topic page once its rows are in. */
    private Fragment openGraceTopic(MainActivity main) {
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        // The "Grace" chip is one of the three topics already on the episode.
        findText(row.findViewById(R.id.tags_chip_group), "Grace").performClick();
        Fragment topic = waitForScreen(main, Ministry_Fragment_Individual_Topic.class);
        waitFor("topic rows", () -> texts(topic.getView()).contains("Forgiving Again"));
        return topic;
    }

    /** Eight more topics on Grace in the Morning, so its show page has more than ten. */
    private void addTopicsToGraceInTheMorning() {
        // Ids 7 to 14 give eight tags, each added to the stub's tag list and to episode 103's
        // tags; with the three existing topics that makes eleven.
        for (int id = 7; id <= 14; id++) {
            StubData.Tag tag = new StubData.Tag();
            tag.tagId = id;
            tag.title = "Topic " + id;
            stub.data.tags.add(tag);
            stub.data.episode(103).tags.add(id);
        }
    }

    private static View row(MainActivity main) {
        // The details row is child 0 of the page's ministryViewFrag list.
        return ((RecyclerView) page(main).getView().findViewById(R.id.ministryViewFrag)).getChildAt(0);
    }

    private static Ministry_Fragment page(MainActivity main) {
        // The cast also passes on null, so this returns null when no show page is present.
        return (Ministry_Fragment) first(main, Ministry_Fragment.class);
    }

    private static Fragment first(MainActivity main, Class<?> type) {
        // Fragments are scanned in the manager's list order, so the first instance of the class is
        // returned when there are several.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    private static Fragment waitForScreen(MainActivity main, Class<?> type) {
        // The screen has to be both present and resumed.
        waitFor(type.getSimpleName(), () -> first(main, type) != null && first(main, type).isResumed());
        return first(main, type);
    }

    private static void tap(View list, String text) {
        waitFor(text, () -> findText(list, text) != null);
        View v = findText(list, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static void webPage(MainActivity main, String url) {
        // Consumes one recorded start and expects WebViewActivity with the given URL extra.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("URL"));
    }

    private static void shareOption(MainActivity main, int option) {
        // Opens the video options dialog; the list item is then clicked with option as both its
        // position and its id.
        page(main).getView().findViewById(R.id.video_options).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        idle(100);
    }

    @Test
    public void videoOptionsShareTheEpisodeByInviteAndByChooser() {
        MainActivity main = startMain();
        openShow(main, "Morning Light", "Grace in the Morning");
        // Option 0 starts the app invite for a result.
        shareOption(main, 0);
        Intent invite = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        // The whole extras bundle is searched as text, so the message passes under any extra key.
        assertTrue(invite.getExtras().toString().contains("Watch Morning Light with Anna Reed"));
        // Option 1 starts a chooser that wraps an ACTION_SEND intent.
        shareOption(main, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The share text must begin with the message and contain the episode's share link.
        assertTrue(text, text.startsWith("Watch Morning Light with Anna Reed")
                && text.contains("https://site.broadcast.example/share/episodes/101"));
    }

    @Test
    public void donateOpensTheShowsDonatePage() {
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        // The donate section names the show.
        assertTrue(texts(row).contains("Support Morning Light"));
        row.findViewById(R.id.donate_container).performClick();
        webPage(main, "https://site.broadcast.example/donate/morning-light");
    }

    @Test
    public void offerOpensItsSheetWhoseButtonOpensTheOfferPage() {
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_offer_container).getVisibility());
        assertTrue(texts(row).contains("Free offer: Morning Light Journal"));
        row.findViewById(R.id.offer_button).performClick();
        Ministry_Offer_BottomSheet sheet = (Ministry_Offer_BottomSheet) waitForScreen(main, Ministry_Offer_BottomSheet.class);
        // The root view of a view in the sheet's dialog gives the whole sheet content for text
        // searches.
        View content = sheet.getDialog().findViewById(R.id.offer_request_button).getRootView();
        assertTrue(texts(content).contains("A free 30-day journal for your mornings."));
        findText(content, "Get the journal").performClick();
        webPage(main, "https://site.broadcast.example/offers/morning-light-journal");
    }

    @Test
    public void offerWithoutDescriptionAndMissingOtherSiteAreHidden() {
        MainActivity main = startMain();
        View row = openShow(main, "Grace Today", "Grace for Today");
        // For this show the offer section is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.main_offer_container).getVisibility());
        // The Oneplace section is hidden as well.
        assertEquals(View.GONE, row.findViewById(R.id.oneplace_available_container).getVisibility());
    }

    @Test
    public void watchLiveNowOpensTheStreamAndCountsTheHit() {
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_container).getVisibility());
        assertTrue(texts(row.findViewById(R.id.live_container)).contains("Morning Light is live now"));
        findText(row, "Watch Live").performClick();
        // The stream URL is live stream 11's m3u8 file under the content base.
        webPage(main, stub.content.baseUrl() + "/media/morning-light/live-11.m3u8");
        // The stub must count exactly one hit for stream 11.
        waitFor("the live hit", () -> stub.content.liveHits(11) == 1);
    }

    @Test
    public void remindMeAddsTheNextLiveStreamToTheCalendar() {
        MainActivity main = startMain();
        View row = openShow(main, "Grace Today", "Grace for Today");
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_container).getVisibility());
        row.findViewById(R.id.live_remind_me).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        // The stub's start and end are in seconds and the intent carries milliseconds: a start of
        // 1000 s must arrive as 1000000 ms.
        StubData.LiveStream next = stub.data.liveStream(21);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(next.start * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(next.end * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Live broadcast by Daniel Brooks on LightSource", insert.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void archiveListsOpenEpisodesAndSendLoggedOutUsersToLogin() {
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        View archives = row.findViewById(R.id.archives);
        assertTrue(texts(archives).containsAll(java.util.Arrays.asList("Grace in the Morning", "Praying Without Ceasing", "Family Breakfast Talk")));
        // Logged out, tapping this episode has to start the login instead of opening it.
        tap(archives, "Praying Without Ceasing");
        assertLogin(main);
        tap(archives, "Family Breakfast Talk");
        // Family Breakfast Talk opens straight away, as a new show page in place of the current
        // one.
        row = showPage(main, page(main), "Family Breakfast Talk");

        row.findViewById(R.id.see_all_episodes_tv).performClick();
        Fragment all = waitForScreen(main, Ministry_All_Archives_Fragment.class);
        assertEquals("Morning Light Archives", main.getSupportActionBar().getTitle().toString());
        waitFor("full episodes", () -> texts(all.getView()).contains("Praying Without Ceasing"));
        // The all-episodes list does not include Family Breakfast Talk.
        assertFalse(texts(all.getView()).contains("Family Breakfast Talk"));
        tap(all.getView(), "Praying Without Ceasing");
        assertLogin(main);
        tap(all.getView(), "Grace in the Morning");
        showPage(main, null, "Grace in the Morning");
    }

    private static void assertLogin(MainActivity main) {
        // Both callers follow a tap on the same episode of show 1, so one fixed set of extras fits
        // both: request code 13, the archive login URL, the follow-and-reload action and EpisodeId
        // 102.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(13, login.requestCode);
        assertEquals("https://pass.broadcast.example/login?next=archive&showId=1", login.intent.getStringExtra("URL"));
        assertEquals("Login Follow and Reload", login.intent.getStringExtra("Action"));
        assertEquals(102, login.intent.getIntExtra("EpisodeId", 0));
    }

    @Test
    public void registrationEpisodeOpensTheSheetUntilTheUserFollowsThenItsPage() {
        // This user is logged in but does not follow show 1.
        logIn("tok-tom-0002", "Tom");
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        tap(row.findViewById(R.id.archives), "Praying Without Ceasing");
        // Without a follow, the archive row opens its bottom sheet instead of the episode; the
        // sheet is dismissed before going on.
        waitForScreen(main, Ministry_Details_Archives_BottomSheet.class);
        ((Ministry_Details_Archives_BottomSheet) first(main, Ministry_Details_Archives_BottomSheet.class)).dismiss();
        row.findViewById(R.id.see_all_episodes_tv).performClick();
        Fragment all = waitForScreen(main, Ministry_All_Archives_Fragment.class);
        tap(all.getView(), "Praying Without Ceasing");
        // The all-episodes list shows its own sheet for the same episode.
        waitForScreen(main, Ministry_All_Archives_BottomSheet.class);
        ((Ministry_All_Archives_BottomSheet) first(main, Ministry_All_Archives_BottomSheet.class)).dismiss();

        // Back leaves the all-episodes screen for the show page.
        main.onBackPressed();
        row = showPage(main, null, "Grace in the Morning");
        TextView follow = row.findViewById(R.id.follow_button);
        follow.performClick();
        // getText returns a CharSequence, so contentEquals compares its text; the label turns to
        // Unfollow once the follow succeeds.
        waitFor("follow", () -> "Unfollow".contentEquals(follow.getText()));
        // The stub must now hold a follow record for this user and show 1.
        assertNotNull(stub.data.follow(stub.data.userByToken("tok-tom-0002"), 1));
        // The current page is kept so the next wait can tell a new page from this one.
        Ministry_Fragment before = page(main);
        tap(row(main).findViewById(R.id.archives), "Praying Without Ceasing");
        // Now that the user follows the show, the same row opens the episode's page.
        row = showPage(main, before, "Praying Without Ceasing");
        row.findViewById(R.id.see_all_episodes_tv).performClick();
        all = waitForScreen(main, Ministry_All_Archives_Fragment.class);
        tap(all.getView(), "Praying Without Ceasing");
        // The all-episodes row opens the page too.
        showPage(main, null, "Praying Without Ceasing");
    }

    @Test
    public void topicChipOpensTheTopicWhoseRowsOpenShowsAndTheTrendingSheet() {
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        ChipGroup chips = row.findViewById(R.id.tags_chip_group);
        // Three topics give three chips, and the see-all link stays hidden.
        assertEquals(3, chips.getChildCount());
        assertEquals(View.GONE, row.findViewById(R.id.see_all_tags_tv).getVisibility());
        findText(chips, "Grace").performClick();
        Fragment topic = waitForScreen(main, Ministry_Fragment_Individual_Topic.class);
        assertEquals("Anna Reed - Grace", main.getSupportActionBar().getTitle().toString());
        waitFor("topic rows", () -> texts(topic.getView()).contains("Forgiving Again"));
        RecyclerView hosts = topic.getView().findViewById(R.id.episodes_recycler_view);
        // The topic lists exactly one host.
        assertEquals(1, hosts.getAdapter().getItemCount());
        assertTrue(texts(hosts).contains("Grace in the Morning"));
        View episode = findText(topic.getView(), "Forgiving Again");
        while (!episode.isLongClickable()) episode = (View) episode.getParent();
        episode.performLongClick();
        // A long press opens the trending sheet, which is dismissed before the tap.
        waitFor("trending sheet", () -> first(main, Trending_Fragment_BottomSheet.class) != null);
        ((Trending_Fragment_BottomSheet) first(main, Trending_Fragment_BottomSheet.class)).dismiss();
        episode.performClick();
        showPage(main, null, "Forgiving Again");
        // Back returns to the topic screen.
        main.onBackPressed();
        Fragment again = waitForScreen(main, Ministry_Fragment_Individual_Topic.class);
        // The hosts list is looked up again on the returned screen.
        waitFor("host's episodes", () -> again.getView().findViewById(R.id.episodes_recycler_view) != null);
        tap(again.getView().findViewById(R.id.episodes_recycler_view), "Grace in the Morning");
        showPage(main, null, "Grace in the Morning");
    }

    @Test
    public void moreThanTenTopicsShowTenChipsAndSeeAllOpensEveryTopic() {
        addTopicsToGraceInTheMorning();
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        // With eleven topics the show page shows only ten chips.
        assertEquals(10, ((ChipGroup) row.findViewById(R.id.tags_chip_group)).getChildCount());
        row.findViewById(R.id.see_all_tags_tv).performClick();
        Fragment all = waitForScreen(main, Ministry_Fragment_AllTags.class);
        assertEquals("Morning Light - All Topics", main.getSupportActionBar().getTitle().toString());
        ChipGroup every = all.getView().findViewById(R.id.tags_chip_group);
        // The all-topics screen shows all eleven.
        waitFor("all topics", () -> every.getChildCount() == 11);
        findText(every, "Topic 14").performClick();
        waitForScreen(main, Ministry_Fragment_Individual_Topic.class);
        // The topic title joins the host and the topic name.
        assertEquals("Anna Reed - Topic 14", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void oneplaceOpensTheShowOnTheOtherSite() {
        Uri other = Uri.parse("https://site.broadcast.example/other/morning-light");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser is registered before MainActivity starts, so the Oneplace section can find a
        // handler for the URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, other), browser);
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        assertEquals(View.VISIBLE, row.findViewById(R.id.oneplace_available_container).getVisibility());
        // The Oneplace section must show for this show and start an ACTION_VIEW on its URL.
        row.findViewById(R.id.oneplace_available_container).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(other, view.getData());
    }

    @Test
    public void backToTheTopicShowsWhatTheServerHasNow() {
        MainActivity main = startMain();
        Fragment topic = openGraceTopic(main);
        tap(topic.getView(), "Forgiving Again");
        showPage(main, null, "Forgiving Again");
        // The title is changed under the stub data's lock while the episode page is open.
        synchronized (stub.data) {
            stub.data.episode(104).title = "Grace Enough";
        }
        main.onBackPressed();
        Fragment again = waitForScreen(main, Ministry_Fragment_Individual_Topic.class);
        // Going back must show the new title, so the topic screen fetches its rows again on
        // return.
        waitFor("topic with the new title", () -> texts(again.getView()).contains("Grace Enough"));
    }

    @Test
    public void backFromAllTopicsBeforeTheyArriveKeepsTheShowPage() {
        addTopicsToGraceInTheMorning();
        MainActivity main = startMain();
        View row = openShow(main, "Morning Light", "Grace in the Morning");
        // Holding stub.data's monitor while the all-topics screen opens and is left makes any stub
        // code that synchronizes on it wait until after Back.
        synchronized (stub.data) {
            row.findViewById(R.id.see_all_tags_tv).performClick();
            waitForScreen(main, Ministry_Fragment_AllTags.class);
            main.onBackPressed();
            idle(300);
        }
        // Once the lock is released a delayed reply can arrive; the show page must still be there
        // afterwards.
        idle(1000);
        waitForScreen(main, Ministry_Fragment.class);
    }

    /** Issues 25/27: the topic page's related-topics row, bound again (a refresh of its list), holds each topic once. */
    @Test
    public void reboundRelatedTopicsRowHoldsEachTopicOnce() {
        MainActivity main = startMain();
        Fragment topic = openGraceTopic(main);
        // The topic's list is the first child of root_linear_layout; adapter position 1 holds the
        // related-topics row.
        RecyclerView list = (RecyclerView) ((ViewGroup) topic.getView().findViewById(R.id.root_linear_layout)).getChildAt(0);
        ChipGroup related = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.topics_chip_group);
        int topics = related.getChildCount();
        assertTrue(topics > 0);
        // Rebinds every row of the list.
        list.getAdapter().notifyDataSetChanged();
        idle(300);
        related = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.topics_chip_group);
        // The chip count must not change, so binding the row again does not add its chips a second
        // time.
        assertEquals(topics, related.getChildCount());
    }

    /**
     * Of two episode rows tapped one after the other before the first page has loaded, on the show
     * page's archives or on all its episodes, the one tapped last opens.
     */
    @Test
    public void ofTwoArchiveRowsTappedQuicklyTheLastOpens() {
        MainActivity main = startMain();
        View row = openShow(main, "Open Word", "The Word at Work");
        Ministry_Fragment before = page(main);
        View archives = row.findViewById(R.id.archives);
        // First tap.
        tap(archives, "The Word at Work");
        // The first tap's episode request is on its way before the second tap.
        sleep(1000);
        // The second tap is the one that must open.
        tap(archives, "Open Hands, Open Word");
        row = showPage(main, before, "Open Hands, Open Word");

        row.findViewById(R.id.see_all_episodes_tv).performClick();
        Fragment all = waitForScreen(main, Ministry_All_Archives_Fragment.class);
        // The same check on the all-episodes list, with the two rows tapped in the opposite order.
        tap(all.getView(), "Open Hands, Open Word");
        sleep(1000);
        tap(all.getView(), "The Word at Work");
        showPage(main, null, "The Word at Work");
    }
}
