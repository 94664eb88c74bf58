/*
 * Drives MainActivity under Robolectric against the stub servers to check Home's pager and grid,
 * the show page a card opens, and that page's playback. Playback covers clip then full file, the
 * controls, seeking, full screen, picture-in-picture, casting, the up-next countdown and the
 * player's release. Before each test media() registers every stub episode's clip and full URL with
 * ShadowMediaPlayer and records each created MediaPlayer in players. Tests then fire the video
 * surface's callbacks so the page starts its player, and advance the main looper's clock to play.
 * RoutedSession records sessions for RoutedControls, which turns transport-control calls into the
 * newest session's callbacks; DevicePlayer is enabled only by the tests that name it.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixdenia.android.R;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: Home, the show page and playback, from MainActivity against the stub. */
@Config(shadows = {HomeShowPlaybackTest.RoutedSession.class, HomeShowPlaybackTest.RoutedControls.class})
public class HomeShowPlaybackTest extends AppTest {

    /** Keeps the sessions made, for RoutedControls. */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        /**
         * Static so RoutedControls can reach it; media() clears it before each test, and route
         * uses its last element, the newest session.
         */
        static final List<MediaSession> sessions = new ArrayList<>();
        /**
         * The MediaSession this shadow belongs to, filled in by Robolectric.
         */
        @RealObject private MediaSession real;

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            // Runs MediaSession's real constructor first so its callback binder exists, then
            // records the session.
            Shadow.invokeConstructor(MediaSession.class, real, ClassParameter.from(Context.class, context),
                    ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, info));
            sessions.add(real);
        }
    }

    /**
     * The device's session service, which Robolectric lacks: a controller's transport call reaches
     * the session's callback binder, as system_server passes it on.
     */
    @Implements(MediaController.TransportControls.class)
    public static class RoutedControls {
        /**
         * Each control maps to the session callback of the matching "on" name: play to onPlay,
         * pause to onPause and so on.
         */
        @Implementation protected void play() { route("onPlay"); }
        @Implementation protected void pause() { route("onPause"); }
        @Implementation protected void stop() { route("onStop"); }
        @Implementation protected void fastForward() { route("onFastForward"); }
        @Implementation protected void rewind() { route("onRewind"); }

        /**
         * With no session recorded, get(-1) throws IndexOutOfBoundsException, so a control call
         * needs a MediaSession built earlier in the test.
         */
        private static void route(String name) {
            try {
                // mCbStub is the session's callback binder, found by reflection because it is not
                // public.
                Object callbacks = ReflectionHelpers.getField(RoutedSession.sessions.get(RoutedSession.sessions.size() - 1), "mCbStub");
                for (Method method : callbacks.getClass().getMethods()) {
                    // Every public method with that name is invoked, so each overload is called.
                    if (method.getName().equals(name)) {
                        Object[] args = new Object[method.getParameterCount()];
                        // The first argument is the caller package string; each later argument is
                        // the Integer 0.
                        args[0] = "com.ixdenia.android";
                        for (int i = 1; i < args.length; i++) {
                            args[i] = 0;
                        }
                        method.invoke(callbacks, args);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures become unchecked, so a renamed field or method fails the
                // test at once.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A device's player where Robolectric's EMULATE is stricter: setting the stream type a player
     * already has is no error, and what an error's onCompletion does to the player (reset, load,
     * prepare) stands.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * State the player was left in by a completion listener run during an error;
         * PLAYBACK_COMPLETED serves as "no completion ran".
         */
        private State afterCompletion;

        @Implementation
        @Override
        protected void setAudioStreamType(int type) {
            // Compared against the type already on the shadow, so only a change goes through to
            // the stricter parent.
            if (type != getTheAudioStreamType()) {
                super.setAudioStreamType(type);
            }
        }

        @Override
        public void invokeCompletionListener() {
            super.invokeCompletionListener();
            // Records the state the app's completion listener left, for invokeErrorListener to
            // check.
            afterCompletion = getState();
        }

        @Override
        public void invokeErrorListener(int what, int extra) {
            // Set before the error is delivered so a completion run during it can be told apart
            // from none.
            afterCompletion = State.PLAYBACK_COMPLETED;
            super.invokeErrorListener(what, extra);
            // If the completion listener moved the player on (for example reset and prepared
            // again), that state is put back over what the parent set after the listener returned.
            if (afterCompletion != State.PLAYBACK_COMPLETED) {
                setState(afterCompletion);
            }
        }
    }

    // Set by start() and the timer test; finish() tears it down only when a test built one.
    private ActivityController<MainActivity> controller;
    // Every player created during the test, in creation order; surface and surfaceCreated take the
    // last as the page's.
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The device's player: every stub media URL, with the stub's duration. */
    @Before
    public void media() {
        // A player left by an earlier test's page is not reused.
        ReflectionHelpers.setStaticField(Ministry_Fragment.class, "mediaPlayer", null);
        // Sessions from an earlier test would otherwise be the ones route picks.
        RoutedSession.sessions.clear();
        // Each MediaPlayer the app creates is appended, which lets a test reach players it never
        // constructed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (StubData.Episode e : stub.data.episodes) {
            // Both files of every episode are registered, so any page the tests reach has playable
            // media.
            addMedia(e, "clip", e.clipSeconds);
            addMedia(e, "full", e.fullSeconds);
        }
    }

    @After
    public void finish() {
        if (controller != null) {
            // Runs pause, stop and destroy so the page's player and timers are let go before the
            // next test.
            controller.pause().stop().destroy();
        }
    }

    private void addMedia(StubData.Episode e, String kind, int seconds) {
        // Durations are in milliseconds and at least one second, e.g. 95 s becomes 95000; the
        // second argument, 0, is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(e.episodeId, kind)), new ShadowMediaPlayer.MediaInfo(Math.max(seconds, 1) * 1000, 0));
    }

    private String url(int episodeId, String kind) {
        StubData.Episode e = stub.data.episode(episodeId);
        // For episode 101 of "morning-light" a clip gives the content base plus
        // "/media/morning-light/101-clip.mp4".
        return stub.content.baseUrl() + "/media/" + stub.data.show(e.showId).slug + "/" + episodeId + "-" + kind + ".mp4";
    }

    private MainActivity start() {
        new LSDatastore(app).setIntroDisplayed(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the activity's first layout and calls settle before the test looks for fragments.
        idle(300);
        return controller.get();
    }

    private static Home_Fragment home(MainActivity main) {
        Home_Fragment home = (Home_Fragment) waitForFragment(main, "Home Fragment");
        RecyclerView grid = home.rootView.findViewById(R.id.all_ministries_recycleview);
        // Waits for all five shows in the grid's adapter and a bound child, so card lookups can
        // find their text.
        waitFor("home lists", () -> grid.getAdapter().getItemCount() == 5 && grid.getChildCount() > 0);
        return home;
    }

    private static View card(View root, String title) {
        View card = findText(root, title);
        // Climbs from the title text to its card_container; a title with no matching view fails
        // with NullPointerException.
        while (card.getId() != R.id.card_container) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** Taps the show's card on Home (pager or grid) and waits for its show page. */
    private static Ministry_Fragment open(MainActivity main, int list, String title) {
        View shows = home(main).rootView.findViewById(list);
        // Only the grid is scrolled: the title's index in this list is taken as its adapter
        // position, so its tile is bound before the lookup.
        if (shows instanceof RecyclerView) {
            ((RecyclerView) shows).scrollToPosition(List.of("Grace Today", "Hope Hour", "Morning Light", "Open Word", "Quiet Waters").indexOf(title));
            idle(200);
        }
        card(shows, title).performClick();
        // Returns only once the page is resumed with that show's title in the action bar.
        return page(main, title);
    }

    private static Ministry_Fragment page(MainActivity main, String showTitle) {
        // The title check keeps an older page of another show from passing.
        waitFor("show page " + showTitle, () -> current(main).isResumed() && showTitle.equals(main.getSupportActionBar().getTitle().toString()));
        return current(main);
    }

    private static Ministry_Fragment current(MainActivity main) {
        // The page is looked up under its tag each call, so after up-next or back it gives the
        // page now shown.
        return (Ministry_Fragment) fragment(main, "Ministry Fragment");
    }

    /** The device creates the video surface once the page is shown; returns the page's player. */
    private MediaPlayer surface(Ministry_Fragment page) {
        SurfaceView view = page.getView().findViewById(R.id.video_view);
        // Calls a copy of the callbacks so any that register or remove others do not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        // The page's player is the newest one created, since surfaceCreated makes the page build
        // it.
        MediaPlayer player = players.get(players.size() - 1);
        waitFor("playing", player::isPlaying);
        return player;
    }

    private boolean plays(MediaPlayer player, int episodeId, String kind) {
        // Compares the shadow's data source with the stub URL for that episode and kind.
        return DataSource.toDataSource(url(episodeId, kind)).equals(shadowOf(player).getDataSource());
    }

    /** Plays just past the end, so the up-next countdown has not run yet. */
    private static void playToEnd(MediaPlayer player) {
        // Plays what is left plus 100 ms: at 90000 of 95000 ms that is 5100 ms.
        play(player.getDuration() - player.getCurrentPosition() + 100);
    }

    private static void play(long millis) {
        // Advances the paused main looper's clock, which also moves ShadowMediaPlayer's position
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Ministry_Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Runs what the click posted before the test reads the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(Ministry_Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    private static String text(Ministry_Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsThePrimaryShowsPagerThatSwipesByItselfAndWrapsAndTheMinistriesGrid() {
        MainActivity main = start();
        Home_Fragment home = home(main);
        ViewPager pager = home.rootView.findViewById(R.id.pager);
        RecyclerView grid = home.rootView.findViewById(R.id.all_ministries_recycleview);
        // Three pager pages carry the five shows' names between them.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(texts(pager).containsAll(List.of("Morning Light", "Anna Reed", "Grace Today", "Hope Hour", "Samuel Ortiz")));
        assertTrue(texts(grid).containsAll(List.of("Grace Today", "Daniel Brooks", "Hope Hour", "Samuel Ortiz")));
        waitFor("circle host image", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.host_image)).getDrawable() != null);
        // Two columns in portrait; after the landscape change below the grid has three.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.scrollToPosition(4);
        idle(200);
        assertTrue(texts(grid).containsAll(List.of("Quiet Waters", "Ruth Bell")));

        // From where the user leaves it, the pager swipes on by itself and wraps after the last show.
        pager.setCurrentItem(1, false);
        // Starting from page 1, the pager moves on to 2 and then wraps to 0 with no touch.
        waitFor("auto-swipe to the last show", () -> pager.getCurrentItem() == 2);
        waitFor("auto-swipe back to the first show", () -> pager.getCurrentItem() == 0);

        // Adds the landscape qualifier before the configuration change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void homeTourShowsItsTwoStepsOnceThenMainShowsItsStep() {
        MainActivity main = start();
        View decor = main.getWindow().getDecorView();
        // The tour's first step is waited for, since it appears after Home has loaded.
        waitFor("first step", () -> texts(decor).contains("Long press each item to access additional options"));
        findText(decor, "Next").performClick();
        waitFor("second step", () -> texts(decor).contains("Tap the icon to navigate to other portions of the app"));
        findText(decor, "Next").performClick();
        waitFor("main's step", () -> texts(decor).contains("Tap the search icon to find shows, episodes and topics"));
        // Finishing Home's two steps sends the showcase-dismissed broadcast that starts
        // MainActivity's step.
        assertEquals("com.ixdenia.showcase.dismissed", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        findText(decor, "Got it").performClick();
        idle(300);

        // Resuming and sending the broadcast again must not start the later tour steps a second
        // time.
        controller.pause().resume();
        app.sendBroadcast(new Intent("com.ixdenia.showcase.dismissed"));
        idle(1000);
        assertFalse(texts(decor).contains("Extras"));
        assertFalse(texts(decor).contains("Search"));
    }

    @Test
    public void aTapOnAPagerCardOrAGridTileOpensTheShowPage() {
        logIn("tok-lydia-0001", "Lydia");
        StubData.User lydia = stub.data.userByToken("tok-lydia-0001");
        // Show 1 starts with unviewed content for this user; opening its page is expected to clear
        // it on the server.
        assertTrue(stub.data.follow(lydia, 1).unviewedContent);
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        RecyclerView details = page.getView().findViewById(R.id.ministryViewFrag);
        waitFor("details row", () -> details.getChildCount() > 0);
        assertEquals("Grace in the Morning", text(page, R.id.video_title));
        List<String> shown = texts(details);
        // The details row lists the episode title, host and date, description and tags.
        assertTrue(shown.toString(), shown.containsAll(List.of("Grace in the Morning", "Anna Reed - Mon May 6, 2024",
                "Why every day starts with grace.", "Grace", "Prayer", "Family")));
        // The server-side flag is reset by a call the page makes, so the wait holds until it
        // lands.
        waitFor("show activity posted", () -> !stub.data.follow(lydia, 1).unviewedContent);

        main.onBackPressed();
        // Back to Home, then the grid, which scrolls Open Word's tile into view first.
        page = open(main, R.id.all_ministries_recycleview, "Open Word");
        assertEquals("The Word at Work", text(page, R.id.video_title));
    }

    @Test
    public void watchingAClipThenTheFullFileWithTheControls() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        MediaPlayer player = surface(page);
        assertTrue(plays(player, 101, "clip"));
        // The clip was fetched once from the content server.
        assertEquals(1, stub.content.streamHits(101, "clip"));
        // While a clip plays the seek bar is hidden and the skip button is shown.
        assertEquals(View.GONE, visibility(page, R.id.video_seek_container));
        assertEquals(View.VISIBLE, visibility(page, R.id.skip_clip));
        play(1000);
        // 95000 ms formats as "01:35" once the first tick has run.
        assertEquals("01:35", text(page, R.id.total_duration));

        click(page, R.id.play_pause);
        assertFalse(player.isPlaying());
        click(page, R.id.play_pause);
        assertTrue(player.isPlaying());

        // A tap on the video shows the controls, and the next hides them.
        SurfaceView video = page.getView().findViewById(R.id.video_view);
        // Left untouched, the controls are hidden after 2.1 s.
        play(2100);
        assertEquals(View.GONE, visibility(page, R.id.video_controls_layer));
        // One touch shows the controls; the second touch, below, hides them again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        play(900);
        assertEquals(View.VISIBLE, visibility(page, R.id.video_controls_layer));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        play(2100);
        assertEquals(View.GONE, visibility(page, R.id.video_controls_layer));

        click(page, R.id.skip_clip);
        // On a device, start() on the reset player reports an error that onError leaves to
        // onCompletion; Robolectric's player ignores the call, so the test delivers that end.
        shadowOf(player).invokeCompletionListener();
        // The same MediaPlayer object now plays the full file.
        waitFor("full file", () -> plays(player, 101, "full") && player.isPlaying());
        assertEquals(1, stub.content.streamHits(101, "full"));
        assertEquals(View.VISIBLE, visibility(page, R.id.video_seek_container));

        play(5000);
        int at = player.getCurrentPosition();
        click(page, R.id.fforward);
        // Forward moves 10000 ms and rewind comes back by the same step.
        assertEquals(at + 10000, player.getCurrentPosition());
        click(page, R.id.rewind);
        assertEquals(at, player.getCurrentPosition());

        SeekBar bar = page.getView().findViewById(R.id.seekbar_progress);
        // The maximum is the full file's length in ms: 1745000 is 29:05.
        assertEquals(1745000, bar.getMax());
        ShadowSeekBar shadowBar = Shadow.extract(bar);
        // A user-made progress change to 600000 seeks the player to 10:00.
        shadowBar.getOnSeekBarChangeListener().onProgressChanged(bar, 600000, true);
        play(1000);
        assertEquals("10:00", text(page, R.id.current_duration));
        assertEquals("29:05", text(page, R.id.total_duration));

        click(page, R.id.fullscreen);
        // Full screen hides MainActivity's bar and asks for landscape.
        assertEquals(View.GONE, main.bar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the toolbar also stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the activity pauses playback; stopping it releases the player, shown by END.
        assertFalse(player.isPlaying());
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void leavingAPlayingPageReleasesItsPlayerSoTheNextPagePlaysItsOwnEpisode() {
        MainActivity main = start();
        MediaPlayer first = surface(open(main, R.id.pager, "Morning Light"));
        main.onBackPressed();
        MediaPlayer next = surface(open(main, R.id.all_ministries_recycleview, "Open Word"));
        // The first page's player was released when the user went back.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(plays(next, 107, "full"));
        // The next page's stream is fetched exactly once.
        waitFor("stream hit", () -> stub.content.streamHits(107, "full") == 1);
    }

    @Test
    @Config(shadows = DevicePlayer.class)
    public void skippingTheClipOnADevicesPlayerReachesTheFullFile() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        MediaPlayer player = surface(page);
        // EMULATE makes calls in a wrong state act as on a device, which the skip path must
        // survive.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(page, R.id.skip_clip);
        waitFor("full file", () -> plays(player, 101, "full") && player.isPlaying());
    }

    @Test
    public void inPictureInPictureTheEpisodePlaysOnAndItsActionsPauseAndPlay() throws Exception {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        MediaPlayer player = surface(page);
        click(page, R.id.minimize_video);
        // The minimize button puts the activity into picture-in-picture.
        assertTrue(main.isInPictureInPictureMode());
        // The system pauses the activity and then reports the mode change.
        controller.pause();
        main.onPictureInPictureModeChanged(true, main.getResources().getConfiguration());
        // In picture-in-picture the page hides its own controls, while playback goes on.
        assertEquals(View.GONE, visibility(page, R.id.video_controls_layer));
        idle(100);
        assertTrue(player.isPlaying());
        // The builder is read by reflection to get the remote actions the page set.
        PictureInPictureParams.Builder params = ReflectionHelpers.getField(page, "mPictureInPictureParamsBuilder");
        List<RemoteAction> actions = params.build().getActions();
        // Sending the pending intents acts as a tap on the window's buttons; index 1 pauses and
        // index 0 plays.
        actions.get(1).getActionIntent().send();
        idle(100);
        assertFalse(player.isPlaying());
        actions.get(0).getActionIntent().send();
        idle(100);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aCastSessionStartedWhilePlayingOrBeforePlayIsTappedLoadsTheEpisodeOnTheReceiver() throws Exception {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        MediaPlayer player = surface(page);
        assertNotNull(((MediaRouteButton) page.getView().findViewById(R.id.media_route_button)).getRouteSelector());
        play(5000);
        int at = player.getCurrentPosition();
        // The user picks a cast device: the framework reports the session to the page's listener.
        SessionManager sessions = CastContext.getSharedInstance(main).getSessionManager();
        // The constructor and the report methods are not public, so reflection lets the test
        // report a session as the framework does when a device is picked.
        Constructor<CastSession> session = CastSession.class.getDeclaredConstructor(boolean.class);
        session.setAccessible(true);
        Method started = SessionManager.class.getDeclaredMethod("reportSessionStarted", CastSession.class, String.class);
        Method ended = SessionManager.class.getDeclaredMethod("reportSessionEnded", int.class);
        started.setAccessible(true);
        ended.setAccessible(true);
        CastSession connected = session.newInstance(true);
        started.invoke(sessions, connected, "s1");
        shadowOf(Looper.getMainLooper()).idle();
        // A session started while playing pauses the local player and loads the clip on the
        // receiver.
        assertFalse(player.isPlaying());
        RemoteMediaClient remote = connected.getRemoteMediaClient();
        assertEquals(url(101, "clip"), remote.getMediaInfo().getContentId());
        assertEquals("Grace in the Morning", remote.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The position is the seek bar's, which follows the player each second.
        assertEquals(at, remote.getApproximateStreamPosition(), 1000);
        // The device goes away, and the play button plays the episode here again.
        ended.invoke(sessions, 0);
        // With the device gone, play resumes the local player.
        click(page, R.id.play_pause);
        assertTrue(player.isPlaying());
        // A device picked while paused plays the episode there, from where it paused, once play is tapped.
        play(3000);
        click(page, R.id.play_pause);
        int paused = player.getCurrentPosition();
        connected = session.newInstance(true);
        started.invoke(sessions, connected, "s2");
        // Picked while paused, the device gets the episode only when play is tapped, from the
        // exact paused position.
        click(page, R.id.play_pause);
        assertEquals(url(101, "clip"), connected.getRemoteMediaClient().getMediaInfo().getContentId());
        assertEquals(paused, connected.getRemoteMediaClient().getApproximateStreamPosition());
        assertFalse(player.isPlaying());
    }

    @Test
    public void homeSheetDonatesAndShares() {
        MainActivity main = start();
        ViewPager pager = home(main).rootView.findViewById(R.id.pager);
        Intent next;

        card(pager, "Morning Light").performLongClick();
        idle(200);
        // The sheet is found under the "Home Fragment" tag as well.
        View sheet = ((Home_Fragment_BottomSheet) fragment(main, "Home Fragment")).getView();
        assertTrue(texts(sheet).containsAll(List.of("Morning Light", "Anna Reed")));
        sheet.findViewById(R.id.donate).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Donate opens WebViewActivity on the show's donate page.
        assertEquals("https://site.broadcast.example/donate/morning-light", next.getStringExtra("URL"));
        idle(200);

        card(pager, "Morning Light").performLongClick();
        idle(200);
        ((Home_Fragment_BottomSheet) fragment(main, "Home Fragment")).getView().findViewById(R.id.share_google).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", next.getAction());
        // An OK result with two invitation ids yields the "2 invitations sent" toast.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"i1", "i2"}));
        idle(100);
        assertEquals("2 invitations sent", ShadowToast.getTextOfLatestToast());

        card(pager, "Morning Light").performLongClick();
        idle(200);
        ((Home_Fragment_BottomSheet) fragment(main, "Home Fragment")).getView().findViewById(R.id.share_other).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        // The chooser wraps an ACTION_SEND whose text names the show, the host and the show's
        // link.
        Intent send = next.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Watch Morning Light with Anna Reed") && text.contains("https://site.broadcast.example/shows/morning-light"));
    }

    @Test
    public void upNextCountsDownToTheNextEpisodeUnlessClosedOrDonated() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.all_ministries_recycleview, "Quiet Waters");
        MediaPlayer player = surface(page);
        assertTrue(plays(player, 111, "full"));

        // Three ends of the same episode: the first closes the overlay, the second donates, and
        // the third lets the countdown run.
        for (int end = 0; end < 3; end++) {
            if (end > 0) {
                // After the first end, play is tapped to start the episode again.
                click(page, R.id.play_pause);
            }
            playToEnd(player);
            waitFor("up next", () -> visibility(page, R.id.up_next_layer) == View.VISIBLE);
            assertEquals("Rest and Forgiveness", text(page, R.id.next_episode_label));
            assertEquals("Quiet Waters", text(page, R.id.next_ministrytitle_label));
            if (end == 0) {
                click(page, R.id.close_overlay);
                assertEquals(View.VISIBLE, visibility(page, R.id.video_controls_layer));
            } else if (end == 1) {
                click(page, R.id.donate_button);
                Intent donate = shadowOf(main).getNextStartedActivity();
                assertEquals("https://site.broadcast.example/donate/quiet-waters", donate.getStringExtra("URL"));
            }
            if (end < 2) {
                assertEquals(View.GONE, visibility(page, R.id.up_next_layer));
                // 11 s pass with no page change, so closing or donating stopped the countdown.
                play(11000);
                assertSame(page, fragment(main, "Ministry Fragment"));
            }
        }
        play(11000);
        // After the third end the countdown opens the next episode's page.
        waitFor("next episode's page", () -> "Rest and Forgiveness".equals(text(current(main), R.id.video_title)));
    }

    @Test
    public void clipThenFullThenUpNextFullThenClipOnly() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        MediaPlayer player = surface(page);
        assertTrue(plays(player, 101, "clip"));
        playToEnd(player);
        // When the clip ends the full file follows by itself.
        waitFor("full after the clip", () -> plays(player, 101, "full") && player.isPlaying());
        assertEquals(1, stub.content.streamHits(101, "full"));
        playToEnd(player);
        waitFor("up next 102", () -> "Praying Without Ceasing".equals(text(page, R.id.next_episode_label)));
        play(11000);

        waitFor("102", () -> text(current(main), R.id.video_title).equals("Praying Without Ceasing"));
        Ministry_Fragment second = current(main);
        MediaPlayer fullPlayer = surface(second);
        assertTrue(plays(fullPlayer, 102, "full"));
        assertEquals(1, stub.content.streamHits(102, "full"));
        // Reached by up-next, episode 102 starts on its full file and never fetches the clip.
        assertEquals(0, stub.content.streamHits(102, "clip"));
        assertEquals(View.GONE, visibility(second, R.id.clip_controls_container));
        playToEnd(fullPlayer);
        waitFor("up next 103", () -> "Family Breakfast Talk".equals(text(second, R.id.next_episode_label)));
        play(11000);

        waitFor("103", () -> text(current(main), R.id.video_title).equals("Family Breakfast Talk"));
        Ministry_Fragment third = current(main);
        MediaPlayer clipPlayer = surface(third);
        // Episode 103 plays a clip alone, with the seek bar shown.
        assertTrue(plays(clipPlayer, 103, "clip"));
        assertEquals(1, stub.content.streamHits(103, "clip"));
        assertEquals(View.VISIBLE, visibility(third, R.id.video_seek_container));
        playToEnd(clipPlayer);
        // After 103 the next label names episode 101's title.
        waitFor("up next after the clip only", () -> "Grace in the Morning".equals(text(third, R.id.next_episode_label)));
    }

    @Test
    public void forwardAndRewindIgnoredUnlessPlayingOrPaused() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.all_ministries_recycleview, "Quiet Waters");
        MediaPlayer player = surface(page);
        play(20000);
        int at = player.getCurrentPosition();
        // Forward works while playing and rewind while paused.
        click(page, R.id.fforward);
        assertEquals(at + 10000, player.getCurrentPosition());
        click(page, R.id.play_pause);
        click(page, R.id.rewind);
        assertEquals(at, player.getCurrentPosition());
        click(page, R.id.play_pause);
        playToEnd(player);
        waitFor("ended", () -> visibility(page, R.id.up_next_layer) == View.VISIBLE);
        click(page, R.id.close_overlay);
        click(page, R.id.fforward);
        click(page, R.id.rewind);
        // After the end, forward and rewind leave the position at 0.
        assertEquals(0, player.getCurrentPosition());
    }

    /** As surface, without waiting for the file to play. */
    private MediaPlayer surfaceCreated(Ministry_Fragment page) {
        SurfaceView view = page.getView().findViewById(R.id.video_view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(view.getHolder());
        }
        // Returns the newest player at once, while its file may still be preparing.
        return players.get(players.size() - 1);
    }

    @Test
    @Config(shadows = DevicePlayer.class)
    public void theClipAndTheFullFileAfterItPrepareWithoutHoldingThePageAndPlayTappedMeanwhileWaits() {
        // Over a network, each file takes a while to prepare.
        StubData.Episode e = stub.data.episode(101);
        // 3000 ms preparation delays on both files make each prepare take time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(101, "clip")), new ShadowMediaPlayer.MediaInfo(e.clipSeconds * 1000, 3000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(101, "full")), new ShadowMediaPlayer.MediaInfo(e.fullSeconds * 1000, 3000));
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.pager, "Morning Light");
        long at = android.os.SystemClock.uptimeMillis();
        MediaPlayer player = surfaceCreated(page);
        // The page is not held while the clip prepares.
        assertTrue(android.os.SystemClock.uptimeMillis() - at < 3000);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Play tapped during preparation does not start at once; playback begins when preparation
        // ends.
        click(page, R.id.play_pause);
        assertFalse(player.isPlaying());
        waitFor("clip", () -> plays(player, 101, "clip") && player.isPlaying());

        at = android.os.SystemClock.uptimeMillis();
        long left = player.getDuration() - player.getCurrentPosition() + 100;
        play(left);
        // Less than 3000 ms beyond the clip's remaining time means the clip's end did not block on
        // the full file's preparation.
        assertTrue(android.os.SystemClock.uptimeMillis() - at - left < 3000);
        assertTrue(plays(player, 101, "full"));
        // Play tapped while the full file prepares waits for it, and no up-next appears.
        click(page, R.id.play_pause);
        assertFalse(player.isPlaying());
        waitFor("full file", player::isPlaying);
        assertTrue(plays(player, 101, "full"));
        assertEquals(View.GONE, visibility(page, R.id.up_next_layer));
    }

    @Test
    public void leavingThePageDuringTheUpNextCountdownStaysWhereTheUserWent() {
        MainActivity main = start();
        Ministry_Fragment page = open(main, R.id.all_ministries_recycleview, "Quiet Waters");
        MediaPlayer player = surface(page);
        playToEnd(player);
        waitFor("up next", () -> visibility(page, R.id.up_next_layer) == View.VISIBLE);
        // Back during the countdown; the next 11 s must not bring a show page back.
        main.onBackPressed();
        play(11000);
        idle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Home_Fragment);
    }

    @Test
    public void leavingHomeBeforeItLoadsStartsNoSwipeAndBackShowsEachShowOnceAndSwipes() {
        // Collects live threads whose names start with "Timer-", the prefix java.util.Timer gives
        // its threads.
        java.util.function.Supplier<java.util.Set<Thread>> timers = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).collect(java.util.stream.Collectors.toSet());
        java.util.Set<Thread> before = timers.get();
        MainActivity main;
        // The server answers only after the user has gone on to Live.
        synchronized (stub.data) {
            // Holding the stub.data lock keeps the server's answers waiting until the block ends.
            new LSDatastore(app).setIntroDisplayed(true);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            // The user moves to Live before Home's data has come back.
            navigation(main).getMenu().performIdentifierAction(R.id.menu_liveBTN, 0);
            waitFor("Live screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Live_Fragment);
        }
        idle(1500);
        java.util.Set<Thread> started = timers.get();
        started.removeAll(before);
        // No new timer thread may start for the Home view that is no longer shown.
        assertTrue("swipe timer for the gone view: " + started, started.isEmpty());

        main.onBackPressed();
        Home_Fragment home = home(main);
        ViewPager pager = home.rootView.findViewById(R.id.pager);
        // After Back, Home shows each show once: three pager pages and five grid tiles.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(5, ((RecyclerView) home.rootView.findViewById(R.id.all_ministries_recycleview)).getAdapter().getItemCount());
        pager.setCurrentItem(1, false);
        // The pager swipes by itself again after Back.
        waitFor("auto-swipe after Back", () -> pager.getCurrentItem() == 2);
    }

    /**
     * A show whose episodes are not out yet opens nothing from the pager or the grid, and of two
     * grid tiles tapped one after the other before the first page has loaded, the one tapped last
     * opens.
     */
    @Test
    public void aShowWithoutEpisodesOpensNothingAndOfTwoQuickTapsTheLastOpens() {
        MainActivity main = start();
        Home_Fragment home = home(main);
        // Hope Hour's and Quiet Waters' episodes are not out yet.
        stub.data.episodes.removeIf(e -> e.showId == 4 || e.showId == 5);
        // A show without episodes must open nothing from either the pager or the grid.
        card(home.rootView.findViewById(R.id.pager), "Hope Hour").performClick();
        RecyclerView grid = home.rootView.findViewById(R.id.all_ministries_recycleview);
        grid.scrollToPosition(4);
        idle(200);
        card(grid, "Quiet Waters").performClick();
        // Gives both requests time to be sent before Open Word is opened.
        sleep(1000);
        // Requests run in order, so once Open Word's page is open, both answers have come.
        open(main, R.id.all_ministries_recycleview, "Open Word");
        // Back to Home for the two quick taps.
        main.onBackPressed();

        grid = home(main).rootView.findViewById(R.id.all_ministries_recycleview);
        grid.scrollToPosition(3);
        idle(200);
        // The first tap; its show request is under way when the second tap is made.
        card(grid, "Morning Light").performClick();
        // The first tap's show request is on its way before the second tap.
        sleep(1000);
        card(grid, "Open Word").performClick();
        // The page that opens is for the last tile tapped.
        assertEquals("The Word at Work", text(page(main, "Open Word"), R.id.video_title));
    }
}
