/*
 * Drives MainActivity through clicks, long presses and back presses to check the trending
 * overview, tag pages, the All Tags chip page and search against the data the stub serves. Each
 * test first calls openTrending or search, which start a fresh MainActivity and store it in main;
 * every non-static helper reads that field. After each action, helpers such as screen, shown and
 * tagPage wait until the expected fragment is resumed, or its adapter has rows, before returning
 * views. Assertions then check the texts shown and the arguments the opened fragment carries.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Trending_Individual_Adapter;
import com.ixdenia.mobile.adapter.Trending_Individual_wShow_Adapter;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7: trending overview, tag pages, all tags and search, from MainActivity against the stub. */
public class TrendingSearchJobsTest extends AppTest {

    /**
     * Set only by openTrending or search; every non-static helper reads it, so one of the two must
     * run first in each test.
     */
    private MainActivity main;

    @Test
    public void trendingOverviewOpensTagsAllTagsShowPageAndSheet() {
        View root = openTrending();
        assertTrue(texts(root).containsAll(Arrays.asList("Grace for Today", "Grace in the Morning", "Hope", "Faith at Work")));

        // The tag chip alone opens a tag page with Tag_Id 1 and no show.
        findText(root, "Grace").performClick();
        assertEquals(1, screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id"));
        // Each later step calls trending() again instead of reusing root, so it looks the overview
        // up afresh and waits for its rows after the back press.
        back();
        findText(trending(), "See all").performClick();
        screen(Trending_AllTags_Fragment.class);
        back();
        // The episode_tag inside a row opens the tag page scoped to that episode's show, so both
        // Tag_Id 1 and Show_Id 2 are expected.
        row(trending(), "Grace for Today").findViewById(R.id.episode_tag).performClick();
        Fragment tagPage = screen(Trending_Individual_Fragment.class);
        assertEquals(1, tagPage.getArguments().getInt("Tag_Id"));
        assertEquals(2, tagPage.getArguments().getInt("Show_Id"));
        back();
        // A long press opens the bottom sheet instead of a page; the sheet names the show's host.
        row(trending(), "Grace for Today").performLongClick();
        Trending_Fragment_BottomSheet sheet = shown(Trending_Fragment_BottomSheet.class);
        assertTrue(texts(sheet.getView()).contains("Daniel Brooks"));
        // Dismissing the sheet first lets the next click reach the row beneath it.
        sheet.dismiss();
        row(trending(), "Grace for Today").performClick();
        // A plain click on the same row opens the show page for show 2, episode 104.
        assertShowPage(2, 104);
    }

    @Test
    public void tagPageWithoutShowListsTagThenSubTagAndShowPage() {
        findText(openTrending(), "Grace").performClick();
        View page = tagPage(Trending_Individual_Adapter.class);
        // The list holds the tag itself, its related tags (Prayer, Hope, Forgiveness), then its
        // episodes.
        assertTrue(texts(page).containsAll(Arrays.asList("Grace", "Prayer", "Hope", "Forgiveness",
                "Grace for Today", "Grace in the Morning", "Forgiving Again")));
        findText(page, "Hope").performClick();
        // Tapping a related tag replaces the page with one whose Tag_Id is 4.
        waitFor("Hope page", () -> screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id") == 4);
        assertTrue(texts(tagPage(Trending_Individual_Adapter.class)).contains("Hope Rising"));
        back();
        // After back, the Grace page is waited on again before its row is looked up.
        row(tagPage(Trending_Individual_Adapter.class), "Grace in the Morning").performClick();
        assertShowPage(1, 101);
    }

    @Test
    public void tagPageWithShowListsTheShowsEpisodesOnTheTag() {
        row(openTrending(), "Grace for Today").findViewById(R.id.episode_tag).performClick();
        View page = tagPage(Trending_Individual_wShow_Adapter.class);
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Grace", "Grace from Daniel Brooks", "Prayer", "Grace in the Morning")));
        // The show's episodes fill a nested episodes_recycler_view on their own, so this waits for
        // them separately.
        waitFor("show's episodes", () -> findText(page.findViewById(R.id.episodes_recycler_view), "Forgiving Again") != null);
    }

    @Test
    public void allTagsHasHeaderAndOneChipPerTagOpeningItsPage() {
        findText(openTrending(), "See all").performClick();
        View page = screen(Trending_AllTags_Fragment.class).getView();
        // The chips fill in after the page opens; six are expected, one per tag named below.
        waitFor("chips", () -> ((ViewGroup) page.findViewById(R.id.tags_chip_group)).getChildCount() == 6);
        assertTrue(texts(page).containsAll(Arrays.asList("All Tags", "Grace", "Prayer", "Family", "Hope", "Forgiveness", "Faith at Work")));
        // Searching only inside the chip group makes the click land on the chip.
        findText(page.findViewById(R.id.tags_chip_group), "Family").performClick();
        assertEquals(3, screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id"));
        assertTrue(texts(tagPage(Trending_Individual_Adapter.class)).contains("Hope for Families"));
    }

    @Test
    public void searchFillsTagsShowsAndEpisodesWhoseTapsOpenTheirPages() {
        View root = search("grace");
        RecyclerView tags = root.findViewById(R.id.tags_list), shows = root.findViewById(R.id.shows_list), episodes = root.findViewById(R.id.episodes_list);
        // visibleTexts is used so hidden placeholder cards add nothing; with matches, only the
        // filled rows count.
        assertEquals(Arrays.asList("Grace"), visibleTexts(tags));
        assertEquals(Arrays.asList("Grace Today", "Daniel Brooks"), visibleTexts(shows));
        // Episode rows show their title and then their show's name, so these four texts come from
        // two rows; child 1 is the Grace in the Morning row.
        assertEquals(Arrays.asList("Grace for Today", "Grace Today", "Grace in the Morning", "Morning Light"), visibleTexts(episodes));

        shows.getChildAt(0).performLongClick();
        Search_Fragment_Shows_BottomSheet showSheet = shown(Search_Fragment_Shows_BottomSheet.class);
        assertTrue(texts(showSheet.getView()).contains("Grace Today"));
        showSheet.dismiss();
        episodes.getChildAt(1).performLongClick();
        Search_Fragment_Episodes_BottomSheet episodeSheet = shown(Search_Fragment_Episodes_BottomSheet.class);
        assertTrue(texts(episodeSheet.getView()).contains("Morning Light"));
        episodeSheet.dismiss();

        tags.getChildAt(0).findViewById(R.id.tag_chip).performClick();
        assertEquals(1, screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id"));
        back();
        // searchList reads the list again from the resumed Search_Fragment after back, instead of
        // using the earlier references.
        searchList(R.id.shows_list).getChildAt(0).performClick();
        assertShowPage(2, 104);
        back();
        searchList(R.id.episodes_list).getChildAt(1).performClick();
        assertShowPage(1, 101);
    }

    /** The episode sheet's two shares start their intents with the sheet's show. */
    @Test
    public void searchEpisodeSheetSharesItsShow() {
        RecyclerView episodes = search("grace").findViewById(R.id.episodes_list);
        episodes.getChildAt(0).performLongClick();
        Search_Fragment_Episodes_BottomSheet sheet = shown(Search_Fragment_Episodes_BottomSheet.class);
        sheet.getView().findViewById(R.id.share_google).performClick();
        // share_google starts an app invite for a result, with request code 305 and a message
        // built from the show's name and host.
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertEquals(305, invite.requestCode);
        assertEquals("Watch Grace Today with Daniel Brooks", invite.intent.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));

        // Waiting until the old sheet is removed means the next shown() call finds the new sheet.
        waitFor("sheet closed", () -> !sheet.isAdded());
        episodes.getChildAt(0).performLongClick();
        shown(Search_Fragment_Episodes_BottomSheet.class).getView().findViewById(R.id.share_other).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, the way a chooser wraps it,
        // so it is unwrapped here.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Watch Grace Today with Daniel Brooks"));
    }

    @Test
    public void emptySearchShowsNoContentCardsAndNoTopicsChip() {
        View root = search("zzzz");
        // With no match, each list shows one placeholder card: tags say No related topics, shows
        // and episodes say Nothing here yet.
        assertEquals(Arrays.asList("No related topics"), visibleTexts(root.findViewById(R.id.tags_list)));
        assertEquals(Arrays.asList("Nothing here yet"), visibleTexts(root.findViewById(R.id.shows_list)));
        assertEquals(Arrays.asList("Nothing here yet"), visibleTexts(root.findViewById(R.id.episodes_list)));
    }

    @Test
    public void queryMatchingOnlyEpisodeTitlesListsOnlyEpisodes() {
        View root = search("breakfast");
        assertEquals(Arrays.asList("No related topics"), visibleTexts(root.findViewById(R.id.tags_list)));
        assertEquals(Arrays.asList("Nothing here yet"), visibleTexts(root.findViewById(R.id.shows_list)));
        // Only an episode title matches, so the tag and show lists keep their placeholders and the
        // episode list shows that title with its show's name.
        assertEquals(Arrays.asList("Family Breakfast Talk", "Morning Light"), visibleTexts(root.findViewById(R.id.episodes_list)));
    }

    // ---- the user's way there ----

    private View openTrending() {
        main = startMain();
        // Opens the trending screen the way a bottom navigation tap does.
        navigation(main).getMenu().performIdentifierAction(R.id.menu_trendingBTN, 0);
        return trending();
    }

    private View trending() {
        View root = screen(Trending_Fragment.class).getView();
        // Both the See all link and an episode title must be present, so the header and the rows
        // have both been bound.
        waitFor("trending rows", () -> findText(root, "See all") != null && findText(root, "Grace for Today") != null);
        return root;
    }

    private RecyclerView searchList(int id) {
        RecyclerView list = screen(Search_Fragment.class).getView().findViewById(id);
        waitFor("search list", () -> list.getChildCount() > 0);
        // Calls idle(200) after the first child appears, before callers read the rows.
        idle(200);
        return list;
    }

    private View search(String query) {
        main = startMain();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // The search screen is looked up by its fragment tag.
        assertTrue(waitForFragment(main, "Search Fragment") instanceof Search_Fragment);
        // Both the shows and episodes lists need children before the root is returned; with no
        // match, the placeholder card counts as a child.
        searchList(R.id.shows_list);
        searchList(R.id.episodes_list);
        return screen(Search_Fragment.class).getView();
    }

    /** The resumed screen in the container, once it is of the given type. */
    private <T extends Fragment> T screen(Class<T> type) {
        // Requires the fragment to be resumed as well as of the right class, so one of that class
        // that is not yet resumed is not returned.
        waitFor(type.getSimpleName(), () -> type.isInstance(content()) && content().isResumed());
        return type.cast(content());
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Bottom sheets are not in the content container, so every fragment of the manager is
        // searched for a resumed instance of the type.
        waitFor(type.getSimpleName(), () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed()));
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.isResumed()).findFirst().get());
    }

    /** The tag page's list, once its adapter of the given kind has its rows. */
    private View tagPage(Class<?> adapter) {
        View page = screen(Trending_Individual_Fragment.class).getView();
        waitFor(adapter.getSimpleName(), () -> {
            // The screen's list is the first child of root_linear_layout; more than three children
            // are required so that more than its first few rows are bound.
            RecyclerView list = (RecyclerView) ((ViewGroup) page.findViewById(R.id.root_linear_layout)).getChildAt(0);
            return adapter.isInstance(list.getAdapter()) && list.getChildCount() > 3;
        });
        idle(200);
        return page;
    }

    private void back() {
        // Dispatches back the same way a system back press would, then calls idle(200) before the
        // next lookup.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(200);
    }

    /** The episode row (card_container) that shows the title. */
    private static View row(View root, String title) {
        // Climbs exactly two parents from the title text, so this depends on the row layout's
        // nesting depth.
        return (View) findText(root, title).getParent().getParent();
    }

    /** Texts of the shown views only (a view counts when it and its parents are VISIBLE). */
    private static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so a GONE
        // placeholder card contributes nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty text views are skipped, so blank labels don't appear in the list.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private void assertShowPage(int showId, int episodeId) {
        // The show page is found by its fragment tag; only the first element of each argument list
        // is checked.
        Fragment page = waitForFragment(main, "Ministry Fragment");
        assertTrue(page instanceof Ministry_Fragment);
        assertEquals(episodeId, (int) ((ArrayList<Model_EpisodeIndividual>) page.getArguments().getSerializable("Episode_Array")).get(0).episodeId);
        assertEquals(showId, (int) ((ArrayList<Model_ShowIndividual>) page.getArguments().getSerializable("Show_Array")).get(0).showId);
    }

    @Test
    public void backToTagPagesAndTrendingShowsWhatTheServerHasNowAndLeavingAllTagsEarlyIsSafe() {
        findText(openTrending(), "Grace").performClick();
        findText(tagPage(Trending_Individual_Adapter.class), "Hope").performClick();
        waitFor("Hope page", () -> screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id") == 4);
        // The episode title is changed while holding the stub.data monitor, so the stub's next
        // answer carries Grace at Dawn.
        synchronized (stub.data) {
            stub.data.episode(101).title = "Grace at Dawn";
        }
        back();
        // Going back must show the new title, so the Grace page's list reflects the server's
        // current data.
        waitFor("Grace page with the new title", () -> screen(Trending_Individual_Fragment.class).getArguments().getInt("Tag_Id") == 1
                && texts(tagPage(Trending_Individual_Adapter.class)).contains("Grace at Dawn"));
        back();
        View root = screen(Trending_Fragment.class).getView();
        waitFor("trending with the new title", () -> texts(root).contains("Grace at Dawn"));
        assertTrue(texts(root).contains("Grace for Today"));

        // Back from All Tags before its tags arrive.
        synchronized (stub.data) {
            // The click and the back press both happen while stub.data is locked.
            findText(root, "See all").performClick();
            screen(Trending_AllTags_Fragment.class);
            back();
        }
        // After the lock is released, idle(1000) lets any pending response arrive; the trending
        // screen must still be resumed afterwards.
        idle(1000);
        screen(Trending_Fragment.class);
    }

    /**
     * Issues 25/27: a tag chip row that is bound again (a refresh of the screen's list) holds each
     * tag once, on the overview, a tag page and a tag page with a show.
     */
    @Test
    public void reboundTagRowsHoldEachTagOnce() {
        View root = openTrending();
        int overview = chipsAfterRebind(root, 0);
        findText(root, "Grace").performClick();
        int tag = chipsAfterRebind(tagPage(Trending_Individual_Adapter.class), 1);
        back();
        row(trending(), "Grace for Today").findViewById(R.id.episode_tag).performClick();
        int tagWithShow = chipsAfterRebind(tagPage(Trending_Individual_wShow_Adapter.class), 0);
        // Expects 6 chips on overview row 0, and 3 on row 1 of the tag page and row 0 of the page
        // with a show; a rebind that added its chips again would give 12 instead of 6.
        assertEquals(Arrays.asList(6, 3, 3), Arrays.asList(overview, tag, tagWithShow));
    }

    /** Binds every row of the screen's list again and counts the chips of the row at position. */
    private static int chipsAfterRebind(View page, int position) {
        RecyclerView list = (RecyclerView) ((ViewGroup) page.findViewById(R.id.root_linear_layout)).getChildAt(0);
        // notifyDataSetChanged binds every row again; after idle(300) the row at position is read
        // from its view holder.
        list.getAdapter().notifyDataSetChanged();
        idle(300);
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tags_chip_group)).getChildCount();
    }
}
