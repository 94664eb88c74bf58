/*
 * Drives the app's push-messaging service, its Room message tables, the Message Center list, the
 * daily alarm and the notification it posts, all under Robolectric, and checks what the user would
 * see. Each test starts with both message tables emptied, and the default time zone is put back
 * after every test. Messages enter through the service that the messaging intent resolves to,
 * called on a worker thread. The tests then read Room directly with raw SQL and compare it with
 * the rows' titles, colours and visibilities. Alarm tests pick a UTC offset that puts the local
 * clock at a chosen hour, rerun the application's onCreate, then fire the scheduled alarm and
 * inspect the notification and its saved intent.
 */
package com.ixdenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdenia.android.R;
import com.ixdenia.android.room.database.LightSourceDB;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.MessageCenter_Fragment;
import com.ixdenia.mobile.fragment.MessageCenter_Fragment_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.ixdenia.mobile.util.LocalNotificationReceiver;
import com.ixdenia.mobile.util.MyFirebaseMessagingService;
import com.ixdenia.test.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Issues 11 and 15: push messages and the message center, the daily notification and its redirect, the messaging token. */
public class MessagesAndNotificationTest extends AppTest {

    /**
     * Captured when the test instance is built, before any test body runs, so restoreZone can undo
     * the offset that alarmSetAt installs; without it later tests would run in a shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Writable handle on the app's Room database, opened afresh in clearMessages and used by
     * column for raw queries.
     */
    private SupportSQLiteDatabase db;

    @Before
    public void clearMessages() {
        db = LightSourceDB.getDatabase(app).getOpenHelper().getWritableDatabase();
        // Both tables are emptied so each test controls every row; the first test relies on this
        // when it expects exactly one id in each table after a delete.
        db.execSQL("DELETE FROM messages_table");
        db.execSQL("DELETE FROM deleted_messages_table");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Delivers a push message with these data to the app's messaging service, as the system does. */
    private void push(String id, String title, String timestamp) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("title", title);
        data.put("date", "Dec 17, 2026");
        data.put("offerlink", "https://offers.broadcast.example/" + id);
        data.put("timestamp", timestamp);
        RemoteMessage message = new RemoteMessage.Builder("broadcaster@gcm.example").setData(data).build();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the messaging intent through the package manager makes the test fail if the
        // manifest stops routing it to this service, instead of only calling the class directly.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class, event).create();
        // The system calls onMessageReceived off the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() blocks until the call ends and rethrows any failure from onMessageReceived wrapped
        // in an ExecutionException, so push itself throws when the service fails.
        worker.submit(() -> service.get().onMessageReceived(message)).get();
        worker.shutdown();
        service.destroy();
    }

    /**
     * Returns the first column of every row as text, in cursor order, and an empty list when no
     * row matches; an integer flag of 1 comes back as "1", which is why the tests compare isRead
     * with that string.
     */
    private List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.query(sql)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /** Opens Message Center from the navigation sheet, whose unread dot must show as given. */
    private RecyclerView openMessageCenter(MainActivity main, boolean dot) {
        // The fragment shown before the tap is recorded so listOf waits for a new instance;
        // reopening Message Center while it is already shown still yields a freshly built list.
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        Menu menu = navigation(main).getMenu();
        // The unread dot is taken to be shown exactly when the menu item has an icon.
        assertEquals(dot, menu.findItem(R.id.menu_messagecenterBTN).getIcon() != null);
        menu.performIdentifierAction(R.id.menu_messagecenterBTN, 0);
        return listOf(main, shown);
    }

    /** Waits for a Message Center other than the one shown before, and its filled list. */
    private static RecyclerView listOf(MainActivity main, Object shown) {
        // All four conditions must hold: a different fragment by identity, a
        // MessageCenter_Fragment, an adapter, and at least one laid-out child. An empty table
        // still passes because its placeholder row is a child. Passing null as shown accepts any
        // Message Center.
        waitFor("message list", () -> {
            Object current = main.getSupportFragmentManager().findFragmentById(R.id.content);
            RecyclerView list = main.findViewById(R.id.messagelist);
            return current != shown && current instanceof MessageCenter_Fragment
                    && list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return main.findViewById(R.id.messagelist);
    }

    private static String title(RecyclerView list, int position) {
        // getChildAt counts laid-out child views, not adapter positions, so after a scroll index 0
        // is the first visible row.
        return ((TextView) list.getChildAt(position).findViewById(R.id.message_title_label)).getText().toString();
    }

    private static int titleColour(RecyclerView list, int position) {
        // Read rows are told apart by this colour matching R.color.secondary_text.
        return ((TextView) list.getChildAt(position).findViewById(R.id.message_title_label)).getCurrentTextColor();
    }

    @Test
    public void pushedMessagesShowTheDotAreReadFromMessageCenterAndDeleted() throws Exception {
        // Pushed before the activity starts; the asserts below expect timestamp 2000 above 1000,
        // so the newer message is row 0.
        push("m1", "Older offer", "1000");
        push("m2", "Newer offer", "2000");
        MainActivity main = startMain();
        RecyclerView list = openMessageCenter(main, true);
        assertEquals("Message Center", main.getSupportActionBar().getTitle().toString());
        assertEquals(2, list.getChildCount());
        assertEquals("Newer offer", title(list, 0));
        assertEquals("Older offer", title(list, 1));
        int read = ContextCompat.getColor(app, R.color.secondary_text);
        assertNotEquals(read, titleColour(list, 0));

        // Tapping m2 opens WebViewActivity with that message's offerlink in the "URL" extra.
        list.getChildAt(0).findViewById(R.id.message_container).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("https://offers.broadcast.example/m2", offer.getStringExtra("URL"));
        // Polled rather than asserted once, so the Room flag and the row colour may change after
        // the click returns.
        waitFor("m2 read in Room and shown read", () -> column("SELECT isRead FROM messages_table WHERE id = 'm2'").get(0).equals("1")
                && titleColour(list, 0) == read);

        // The dot is still expected because m1 is unread; the reopened list keeps m2 read and m1
        // unread.
        RecyclerView again = openMessageCenter(main, true);
        assertEquals(read, titleColour(again, 0));
        assertNotEquals(read, titleColour(again, 1));
        again.getChildAt(1).findViewById(R.id.message_container).performClick();
        waitFor("m1 read in Room", () -> column("SELECT isRead FROM messages_table WHERE id = 'm1'").get(0).equals("1"));
        // After m1 is read, this open still expects the dot and only the next one expects it gone,
        // so the dot reflects read state one open later.
        openMessageCenter(main, true);
        RecyclerView allRead = openMessageCenter(main, false);

        // Row 0 is m2 here; the long press opens that message's bottom sheet.
        allRead.getChildAt(0).findViewById(R.id.message_container).performLongClick();
        idle(200);
        // The cast fails the test if something other than the sheet holds this tag.
        MessageCenter_Fragment_BottomSheet sheet = (MessageCenter_Fragment_BottomSheet) fragment(main, "Message Center Fragment");
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        sheet.getView().findViewById(R.id.delete_message).performClick();
        // listOf waits for the Message Center rebuilt after deletion, which must hold only m1,
        // while m2's id moves to deleted_messages_table.
        RecyclerView fresh = listOf(main, shown);
        assertEquals(1, fresh.getChildCount());
        assertEquals("Older offer", title(fresh, 0));
        assertEquals(Collections.singletonList("m1"), column("SELECT id FROM messages_table"));
        assertEquals(Collections.singletonList("m2"), column("SELECT id FROM deleted_messages_table"));
    }

    @Test
    public void noRowsShowTheNoMessagesRowAndNoNetworkShowsTheNoServicePanel() throws Exception {
        MainActivity main = startMain();
        // With no messages the only row is the placeholder, showing the no-messages panel instead
        // of a message.
        View row = openMessageCenter(main, false).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.no_messages_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.message_container).getVisibility());

        push("m1", "An offer", "1000");
        // A null active network makes the connectivity service report no connection, so the unread
        // message's row shows the no-service panel instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row = openMessageCenter(main, true).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.no_service_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.message_container).getVisibility());
    }

    /** Runs MainApp.onCreate at the given local time of day and returns the alarm it set. */
    private ShadowAlarmManager.ScheduledAlarm alarmSetAt(LocalTime localNow) {
        // Worked example in minutes: UTC 20:30 and target 07:00 give 420 - 1230 = -810; adding 720
        // gives -90, Java's % keeps it -90, adding 1440 and taking % again gives 1350, and
        // subtracting 720 gives +630, so UTC+10:30 puts local time at 07:00.
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Integer division truncates leftover seconds, so the local clock lands within a minute of
        // the target.
        int offset = (localNow.toSecondOfDay() - utc.toLocalTime().toSecondOfDay()) / 60;
        // The second addition of 24*60 and second modulo make the value non-negative before
        // recentring, keeping the offset in [-720, 720) minutes.
        offset = ((offset + 12 * 60) % (24 * 60) + 24 * 60) % (24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        ((Application) app).onCreate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is required each time, so a second onCreate in the same test must
        // replace the earlier alarm rather than add another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    @Test
    public void dailyAlarmFirstFiresAtNineTodayOrElseTomorrow() {
        // Hours on either side of nine: 7:00 expects a trigger at 9:00 today, 11:00 at 9:00
        // tomorrow.
        for (int hour : new int[]{7, 11}) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarmSetAt(LocalTime.of(hour, 0));
            ZoneId local = TimeZone.getDefault().toZoneId();
            LocalDate day = LocalDate.now(local).plusDays(hour < 9 ? 0 : 1);
            // Compared in whole seconds; the trigger's milliseconds are truncated by the division.
            assertEquals(day.atTime(9, 0).atZone(local).toEpochSecond(), alarm.getTriggerAtMs() / 1000);
            // The alarm repeats daily and uses wall-clock time that wakes the device.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        }
    }

    private Notification fireAlarm(String token) {
        // Stores a login for the given token before firing, so the notification is built for that
        // account.
        logIn(token, "Someone");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one notification; a second one posted would keep the condition false.
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void firedAlarmPostsTheFirstNotificationItemForTheStoredToken() {
        Notification notification = fireAlarm("tok-lydia-0001");
        assertEquals("New on Morning Light", shadowOf(notification).getContentTitle().toString());
        assertEquals("Grace in the Morning is ready to watch.", shadowOf(notification).getContentText().toString());
        assertEquals("current_messages", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The default of 0 makes a missing redirect extra fail this check.
        assertEquals(101, open.getIntExtra("Redirect_From_Notification", 0));
    }

    @Test
    public void theNotificationsIntentOpensItsEpisodesShowPage() {
        Intent open = shadowOf(fireAlarm("tok-tom-0002").contentIntent).getSavedIntent();
        assertEquals(104, open.getIntExtra("Redirect_From_Notification", 0));
        // Robolectric's media player shadow needs registered media info for each data source it is
        // given; 60000 is the duration in ms and 0 the preparation delay, for both files of
        // episode 104.
        for (String kind : new String[]{"full", "clip"}) {
            String url = stub.content.baseUrl() + "/media/grace-today/104-" + kind + ".mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Marks the intro as seen so MainActivity opens normally instead of handing off to
        // IntroActivity.
        new com.ixdenia.android.util.LSDatastore(app).setIntroDisplayed(true);
        // Built with the notification's saved intent, so the redirect extra reaches the activity
        // as a tap would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Ministry_Fragment page = (Ministry_Fragment) waitForFragment(main, "Ministry Fragment");
        assertTrue(texts(page.getView()).contains("Grace for Today"));
    }

    @Test
    public void mainAppLogsTheMessagingToken() {
        // Gives the token fetch time to finish; getResult below throws if the task is not
        // complete.
        idle(100);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        // Exactly one entry under that tag, whose message is the token itself.
        assertEquals(1, logs.size());
        assertEquals(token, logs.get(0).msg);
        assertFalse(token.isEmpty());
    }

    /** Fires the daily alarm and waits until its broadcast is finished, which the receiver does once the call returns. */
    private void fireAlarmAndWaitForItsBroadcast() {
        // Picks the registered LocalNotificationReceiver; get() throws if none is registered.
        BroadcastReceiver receiver = shadowOf((Application) app).getRegisteredReceivers().stream()
                .map(w -> w.broadcastReceiver).filter(r -> r instanceof LocalNotificationReceiver).findFirst().get();
        // Recorded so the wait can tell this broadcast's pending result from one left by an
        // earlier firing.
        BroadcastReceiver.PendingResult earlier = shadowOf(receiver).getOriginalPendingResult();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The broadcast counts as finished only when the receiver went async, holds a new pending
        // result, and that result's future is done.
        waitFor("broadcast finished", () -> shadowOf(receiver).wentAsync() && shadowOf(receiver).getOriginalPendingResult() != earlier
                && ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture().isDone());
    }

    /** Issues 23 and 26: an account without notifications gets none, and the alarm's broadcast ends. */
    @Test
    public void firedAlarmForAnAccountWithoutNotificationsPostsNone() {
        logIn("tok-mara-0003", "Mara");
        fireAlarmAndWaitForItsBroadcast();
        // Extra idle time lets any late post arrive before asserting there is none.
        idle(300);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Issues 23 and 26: a later notification opens its own episode while an earlier one is still untapped. */
    @Test
    public void aLaterNotificationOpensItsOwnEpisode() {
        logIn("tok-lydia-0001", "Lydia");
        fireAlarmAndWaitForItsBroadcast();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Notification ids are taken from the second, so the next one starts in a new second.
        sleep(1000);
        logIn("tok-tom-0002", "Tom");
        fireAlarmAndWaitForItsBroadcast();
        // Picks the notification titled "Welcome"; if none matches, later stays null.
        Notification later = null;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("Welcome".equals(shadowOf(n).getContentTitle().toString())) {
                later = n;
            }
        }
        // Two notifications show the second did not replace the first.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertEquals(104, shadowOf(later.contentIntent).getSavedIntent().getIntExtra("Redirect_From_Notification", 0));
    }

    /**
     * Twenty messages, those on the first screen read: scrolled down, every unread row still looks
     * unread. Opened with no network, then scrolled once the connection is back, the rows show
     * their messages.
     */
    @Test
    public void scrolledRowsShowTheirOwnReadStateAndMessagesOnceTheNetworkIsBack() throws Exception {
        // Timestamps run from 1000 to 20000, so m20 is the newest.
        for (int i = 1; i <= 20; i++) {
            push("m" + i, "Offer " + i, String.valueOf(1000 * i));
        }
        MainActivity main = startMain();
        RecyclerView list = openMessageCenter(main, true);
        List<String> opened = new ArrayList<>();
        // Only laid-out rows are clicked, so the opened titles are those on the first screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            opened.add(title(list, i));
            list.getChildAt(i).findViewById(R.id.message_container).performClick();
        }
        // Fewer than twenty must have been visible, or the scrolling below would check no unopened
        // row.
        assertTrue(opened.size() < 20);
        waitFor("read in Room", () -> column("SELECT id FROM messages_table WHERE isRead = 1").size() == opened.size());
        int read = ContextCompat.getColor(app, R.color.secondary_text);
        RecyclerView again = openMessageCenter(main, true);
        // Ten half-screen scrolls bind recycled views to new rows; each must show its own read
        // state, with the title as the failure message.
        for (int step = 0; step < 10; step++) {
            again.scrollBy(0, again.getHeight() / 2);
            idle(100);
            for (int i = 0; i < again.getChildCount(); i++) {
                String title = title(again, i);
                assertEquals(title, opened.contains(title), titleColour(again, i) == read);
            }
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same connection can be restored later without reopening the list.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView offline = openMessageCenter(main, true);
        assertEquals(View.VISIBLE, offline.getChildAt(0).findViewById(R.id.no_service_container).getVisibility());
        // The network returns while the list opened offline stays on screen.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (int step = 0; step < 10; step++) {
            offline.scrollBy(0, offline.getHeight() / 2);
            idle(100);
            for (int i = 0; i < offline.getChildCount(); i++) {
                View row = offline.getChildAt(i);
                // Only rows past adapter position 1 are checked; rows bound after the network
                // returned must show their message, not the no-service panel.
                if (offline.getChildAdapterPosition(row) > 1) {
                    assertEquals(View.VISIBLE, row.findViewById(R.id.message_container).getVisibility());
                    assertEquals(View.GONE, row.findViewById(R.id.no_service_container).getVisibility());
                }
            }
        }
    }

    /** Message Center, with a message's sheet open, comes back from a recreate (rotation) without the sheet. */
    @Test
    public void messageCenterComesBackFromARecreateWithoutItsSheet() throws Exception {
        push("m1", "Older offer", "1000");
        new LSDatastore(app).setIntroDisplayed(true);
        // The controller is kept so the same activity can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        openMessageCenter(controller.get(), true).getChildAt(0).findViewById(R.id.message_container).performLongClick();
        idle(200);
        assertTrue(fragment(controller.get(), "Message Center Fragment") instanceof MessageCenter_Fragment_BottomSheet);
        // Recreate happens while the sheet is still open.
        controller.recreate();
        MainActivity main = controller.get();
        // null accepts any Message Center, since none existed before in the new activity.
        assertEquals("Older offer", title(listOf(main, null), 0));
        waitFor("sheet gone", () -> !(fragment(main, "Message Center Fragment") instanceof MessageCenter_Fragment_BottomSheet));
    }
}
