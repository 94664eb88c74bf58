package com.ixdenia.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.navigation.NavigationView;
import com.ixdenia.android.R;
import com.ixdenia.android.apis.AppApi;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: fresh stub servers for each test, the app pointed at them, and helpers
 * that let AsyncTask, Picasso and delayed messages run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServers stub;
    protected Context app;

    @Before
    public void startStubs() throws Exception {
        stub = StubServers.start(0, 0, StubData.load());
        System.setProperty(AppApi.API_URL_SETTING, stub.content.baseUrl());
        System.setProperty(AppApi.PASS_URL_SETTING, stub.pass.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The host starts the manifest's providers, as a device does at process start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixdenia.android.FacebookInitProvider");
    }

    @After
    public void stopStubs() {
        stub.stop();
    }

    /** Marks the intro as shown, so MainActivity opens Home. */
    protected MainActivity startMain() {
        new LSDatastore(app).setIntroDisplayed(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        return controller.get();
    }

    protected void logIn(String token, String firstName) {
        LSDatastore datastore = new LSDatastore(app);
        datastore.setLoggedIn("true");
        datastore.setToken(token);
        datastore.setFirstName(firstName);
    }

    /** Runs the main looper, advancing the clock, while real threads work. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds, or fails after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            idle(100);
        }
    }

    protected static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the navigation sheet from the bottom bar's button and returns its menu view. */
    protected static NavigationView navigation(MainActivity main) {
        main.bar.getChildAt(0).performClick();
        idle(200);
        return fragment(main, "Navigation").getView().findViewById(R.id.navigation_view);
    }

    /** Long-presses the card (the ancestor with that id) that shows a text under a screen's view, and returns the sheet it opens. */
    protected static DialogFragment longPress(MainActivity main, View root, String text, int card) {
        waitFor(text, () -> findText(root, text) != null);
        View view = findText(root, text);
        while (view.getId() != card) view = (View) view.getParent();
        view.performLongClick();
        return shown(main);
    }

    /** The sheet on top, once its view is up. */
    protected static DialogFragment shown(MainActivity main) {
        waitFor("sheet", () -> top(main) != null && top(main).getDialog() != null && top(main).getDialog().isShowing());
        return top(main);
    }

    protected static DialogFragment top(MainActivity main) {
        DialogFragment sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) sheet = (DialogFragment) f;
        }
        return sheet;
    }

    /** Opens a screen from the navigation sheet of the bottom bar. */
    protected static Fragment navigate(MainActivity main, int item, String tag) {
        navigation(main).getMenu().performIdentifierAction(item, 0);
        idle(200);
        return waitForFragment(main, tag);
    }

    /** Search results for "grace", from the toolbar's search view; a list of them and the card there. */
    protected static DialogFragment searchSheet(MainActivity main, int list, String title) {
        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("grace", true);
        idle(200);
        return longPress(main, waitForFragment(main, "Search Fragment").getView().findViewById(list), title, R.id.card_view);
    }

    /** Live's schedule row of Grace Today, reached through the navigation sheet. */
    protected static DialogFragment liveSheet(MainActivity main) {
        View list = navigate(main, R.id.menu_liveBTN, "Live Fragment").getView().findViewById(R.id.live_shows_list);
        waitFor("Grace Today on the schedule", () -> findText(list, "Grace Today") != null);
        View row = findText(list, "Grace Today");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performLongClick();
        return shown(main);
    }

    protected static Fragment waitForFragment(final MainActivity activity, final String tag) {
        waitFor(tag, () -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
        return fragment(activity, tag);
    }

    /** Every text shown under a view, for reading what a screen shows. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
