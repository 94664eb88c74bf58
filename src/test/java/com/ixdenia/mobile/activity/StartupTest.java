/*
 * Checks the first launch and the main screen: a run without the intro flag hands off from
 * MainActivity to IntroActivity, whose pages lead to DONE and back to MainActivity. After the
 * intro, Home is shown with toolbar and bar visible. The bar opens a navigation sheet whose items
 * each bring up their own screen, found by fragment tag and checked by class.
 */
package com.ixdenia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixdenia.android.R;
import com.ixdenia.mobile.fragment.BottomNavigationDrawer_Fragment;
import com.ixdenia.mobile.fragment.Home_Fragment;
import com.ixdenia.mobile.fragment.Live_Fragment;
import com.ixdenia.mobile.fragment.Me_Fragment;
import com.ixdenia.mobile.fragment.MessageCenter_Fragment;
import com.ixdenia.mobile.fragment.Trending_Fragment;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTest {

    @Test
    public void firstRunShowsTheIntroAndDoneOpensMain() {
        // No intro flag is set here, unlike startMain, so MainActivity starts IntroActivity and
        // finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The intro is built with the exact intent MainActivity started.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains("Stay Connected"));
        // Three NEXT taps move from the first page, "Stay Connected", to the last, "Oneplace",
        // where DONE appears.
        for (int page = 0; page < 3; page++) {
            findText(root, "NEXT").performClick();
            idle(100);
        }
        assertTrue(texts(root).contains("Oneplace"));
        findText(root, "DONE").performClick();
        // DONE starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheIntroMainShowsHomeWithToolbarAndBar() {
        MainActivity main = startMain();
        assertTrue(waitForFragment(main, "Home Fragment") instanceof Home_Fragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.bar.getVisibility());
    }

    @Test
    public void barOpensNavigationSheetWhoseItemsOpenTheirScreens() {
        MainActivity main = startMain();
        // These three arrays are read by the same index, so they must keep one length and one
        // order; ending with Home leaves the test back on the start screen.
        int[] items = {R.id.menu_liveBTN, R.id.menu_trendingBTN, R.id.menu_meBTN, R.id.menu_messagecenterBTN, R.id.menu_homeBTN};
        String[] tags = {"Live Fragment", "Trending Fragment", "Profile Fragment", "Message Center Fragment", "Home Fragment"};
        Class<?>[] screens = {Live_Fragment.class, Trending_Fragment.class, Me_Fragment.class, MessageCenter_Fragment.class, Home_Fragment.class};
        for (int i = 0; i < items.length; i++) {
            // The bar's first child opens the navigation sheet, reopened before each item.
            main.bar.getChildAt(0).performClick();
            idle(200);
            BottomNavigationDrawer_Fragment sheet = (BottomNavigationDrawer_Fragment) main.getSupportFragmentManager().findFragmentByTag("Navigation");
            assertNotNull(sheet);
            NavigationView navigation = sheet.getView().findViewById(R.id.navigation_view);
            MenuItem item = navigation.getMenu().findItem(items[i]);
            navigation.getMenu().performIdentifierAction(item.getItemId(), 0);
            // Waits for the fragment under the item's tag, then checks its class.
            Fragment screen = waitForFragment(main, tags[i]);
            assertTrue(screens[i].isInstance(screen));
        }
    }
}
