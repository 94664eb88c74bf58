/*
 * Robolectric tests that open the live tab of MainActivity through the navigation menu and wait
 * for the schedule list to fill from stub data. They then check the rows, the "Live now" chip, the
 * bottom sheet's reminder and share actions, time formatting, and the reload after going back.
 * Each test first calls openLive, which starts the activity, stores it in main and returns the
 * bound list. The row and sheet helpers then look up views in that list and in main's fragment
 * manager. Tests that change stub data do so before opening the screen, or while it is off screen,
 * so the next load serves the new values.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_LiveSchedule_Schedule_Shows;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/** Issue 8: the live schedule, watching a stream that is live now, and the live sheet. */
@Config(qualifiers = "h2000dp")
public class LiveJobsTest extends AppTest {

    /**
     * Set by openLive; sheet() and every started-intent check read from it, so openLive must run
     * before them.
     */
    private MainActivity main;

    @Test
    public void liveScheduleShowsEveryDayExpandedWithImageTitleHostAndTime() {
        ExpandableListView list = openLive();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Header text is the full weekday name, full month name and unpadded day of month,
        // formatted in the US locale.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US);
        assertEquals(LocalDate.now().format(day), adapter.getGroup(0));
        // texts(list) reads what is actually rendered, so today's and tomorrow's headers must both
        // be on screen, not only in the adapter.
        assertTrue(texts(list).containsAll(Arrays.asList(LocalDate.now().format(day), LocalDate.now().plusDays(1).format(day))));
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            assertTrue(list.isGroupExpanded(group));
        }
        View row = row(list, "Morning Light");
        assertEquals("Anna Reed", ((TextView) row.findViewById(R.id.hostname)).getText().toString());
        assertEquals("Morning Light Live", ((TextView) row.findViewById(R.id.liveMinistry)).getText().toString());
        // Pattern accepts a one- or two-digit hour, two-digit minutes, AM or PM, and then a zone
        // token with no spaces.
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d{1,2}:\\d\\d [AP]M \\S+"));
        // The image arrives asynchronously, so the test polls until the ImageView holds a
        // BitmapDrawable.
        waitFor("show image", () -> ((ImageView) row.findViewById(R.id.ministryImage)).getDrawable() instanceof BitmapDrawable);
        for (String title : new String[] {"Grace Today", "Open Word", "Quiet Waters"}) {
            assertTrue(title, row(list, title) != null);
        }
    }

    @Test
    public void liveNowChipCountsTheHitAndOpensTheStream() {
        ExpandableListView list = openLive();
        for (String title : new String[] {"Grace Today", "Open Word", "Quiet Waters"}) {
            assertEquals(title, View.GONE, row(list, title).findViewById(R.id.live_now_chip).getVisibility());
        }
        // Of the four titles checked, only this row is expected to fall within its live window in
        // the stub schedule.
        View chip = row(list, "Morning Light").findViewById(R.id.live_now_chip);
        assertEquals(View.VISIBLE, chip.getVisibility());
        chip.performClick();
        // The click must report exactly one hit for stream 11 to the stub server; the test waits
        // because the report is asynchronous.
        waitFor("live hit", () -> stub.content.liveHits(11) == 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The URL extra is the stub base URL plus the media path for that show and stream id.
        assertEquals(stub.content.baseUrl() + "/media/morning-light/live-11.m3u8", started.intent.getStringExtra("URL"));
    }

    @Test
    public void liveSheetRemindsAndShares() {
        ExpandableListView list = openLive();
        StubData.LiveStream stream = stub.data.liveStream(21);
        // Tapping the time opens the sheet, and its reminder builds a calendar insert whose times
        // are the stream's seconds times 1000, e.g. a start of 1700 s becomes 1700000 ms.
        row(list, "Grace Today").findViewById(R.id.time).performClick();
        sheet().getView().findViewById(R.id.reminder).performClick();
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, reminder.getAction());
        assertEquals(stream.start * 1000, reminder.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(stream.end * 1000, reminder.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Live broadcast by Daniel Brooks on LightSource", reminder.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Grace Today Evening", reminder.getStringExtra(CalendarContract.Events.DESCRIPTION));

        // The sheet is reopened with a long press before each share action, so every action starts
        // from a freshly resumed sheet.
        row(list, "Grace Today").performLongClick();
        assertTrue(texts(sheet().getView()).containsAll(Arrays.asList("Daniel Brooks", "Grace Today")));
        sheet().getView().findViewById(R.id.share_google).performClick();
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertEquals(305, invite.requestCode);

        row(list, "Grace Today").performLongClick();
        sheet().getView().findViewById(R.id.share_other).performClick();
        // The started activity is a chooser, so the SEND intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Daniel Brooks on LightSource!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(stub.content.baseUrl() + "/media/grace-today/live-21.m3u8"));
    }

    @Test
    public void liveNowChipShowsFromTheStartSecondThroughTheEndSecond() {
        ExpandableListView list = openLive();
        // Both ends are inclusive in whole seconds: the chip shows when start <= now <= end. An
        // offset of 0 puts start at now (visible), while 1 puts it at now+1 (gone).
        assertEquals(View.VISIBLE, chipWith(list, 0, 60));     // starts this second
        assertEquals(View.GONE, chipWith(list, 1, 60));        // starts next second
        assertEquals(View.VISIBLE, chipWith(list, -60, 0));    // ends this second
        assertEquals(View.GONE, chipWith(list, -60, -1));      // ended last second
    }

    @Test
    public void timeChipReadsHourMinutesHalfDayAndZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone decides the zone label; finally restores it so later tests keep their
        // own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // A January time in New York falls in standard time, so the label is EST and 21:05
            // reads as 9:05 PM.
            moveStream(51, ZonedDateTime.of(2030, 1, 15, 21, 5, 0, 0, ZoneId.of("America/New_York")));
            ExpandableListView list = openLive();
            assertEquals("9:05 PM EST", ((TextView) row(list, "Quiet Waters").findViewById(R.id.time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    private void moveStream(int id, ZonedDateTime start) {
        StubData.LiveStream stream = stub.data.liveStream(id);
        // End is moved first because it reads the old start; this keeps the duration the same.
        // Swapping the two lines would subtract the new start instead.
        stream.end = start.toEpochSecond() + (stream.end - stream.start);
        stream.start = start.toEpochSecond();
    }

    private ExpandableListView openLive() {
        main = startMain();
        navigation(main).getMenu().performIdentifierAction(R.id.menu_liveBTN, 0);
        waitFor("Live screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Live_Fragment);
        ExpandableListView list = main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.live_shows_list);
        // The list is treated as ready once this title has been bound.
        waitFor("schedule rows", () -> findText(list, "Quiet Waters") != null);
        return list;
    }

    /** The row whose show title is the given one. */
    private static View row(ExpandableListView list, String title) {
        View text = findText(list, title);
        // Assumes the title TextView sits two levels below the row root; an absent title returns
        // null.
        return text == null ? null : (View) text.getParent().getParent();
    }

    private Live_Fragment_BottomSheet sheet() {
        // Only a resumed sheet counts, so one that is not yet resumed, or no longer resumed, is
        // never returned.
        waitFor("live sheet", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof Live_Fragment_BottomSheet && f.isResumed()));
        return (Live_Fragment_BottomSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Live_Fragment_BottomSheet && f.isResumed()).findFirst().get();
    }

    /**
     * Binds the first row again with its window moved to start and end seconds from now, and
     * returns its "Live now" chip's visibility; tries again if the second turned meanwhile.
     */
    private static int chipWith(ExpandableListView list, long start, long end) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Mutates the model object the adapter holds, then binds a fresh view (null convertView)
        // from it.
        Model_LiveSchedule_Schedule_Shows show = (Model_LiveSchedule_Schedule_Shows) adapter.getChild(0, 0);
        while (true) {
            long now = System.currentTimeMillis() / 1000;
            show.unixStartTimeInSec = now + start;
            show.unixEndTimeInSec = now + end;
            int visibility = adapter.getChildView(0, 0, false, null, list).findViewById(R.id.live_now_chip).getVisibility();
            // If the clock second changed during binding, the offsets no longer match the binder's
            // "now", so the loop sets them again.
            if (now == System.currentTimeMillis() / 1000) {
                return visibility;
            }
        }
    }

    @Test
    public void backToLiveShowsTheScheduleTheServerHasNow() {
        openLive();
        // Leaving for Trending lets the stub title change while Live is off screen.
        navigation(main).getMenu().performIdentifierAction(R.id.menu_trendingBTN, 0);
        waitFor("Trending screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Trending_Fragment);
        // Holds stub.data's monitor during the edit, so readers that lock the same object see a
        // whole update.
        synchronized (stub.data) {
            stub.data.liveStream(21).title = "Grace Today Late";
        }
        main.onBackPressed();
        waitFor("Live screen again", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Live_Fragment
                && main.getSupportFragmentManager().findFragmentById(R.id.content).isResumed());
        ExpandableListView list = main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.live_shows_list);
        waitFor("the new stream title", () -> findText(list, "Grace Today Late") != null);
        // Exactly one match: a reload must replace the rows rather than add the new list to the
        // old one.
        assertEquals(1, texts(list).stream().filter("Grace Today Late"::equals).count());
    }
}
