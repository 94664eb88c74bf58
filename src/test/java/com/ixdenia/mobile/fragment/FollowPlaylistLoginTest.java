package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import androidx.viewpager.widget.ViewPager;

import com.ixdenia.android.R;
import com.ixdenia.android.apis.AppApi;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.stub.StubData;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Follow/unfollow, the playlist and the web login they fall back on, from the sheets that offer them. */
public class FollowPlaylistLoginTest extends AppTest {

    private static final String TOM = "tok-tom-0002", LYDIA = "tok-lydia-0001";

    private StubData.User user(String token) {
        return stub.data.userByToken(token);
    }

    private boolean stubFollows(String token, int showId) {
        return stub.data.follow(user(token), showId) != null;
    }

    private DBHandler db() {
        return new DBHandler(app);
    }

    /** Long-presses the Home pager's current card, as the user does, and returns the sheet it opens. */
    private Home_Fragment_BottomSheet homeSheet(MainActivity main) {
        waitForFragment(main, "Home Fragment");
        ViewPager pager = main.findViewById(R.id.pager);
        waitFor("pager cards", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        View card = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.ministry_name)).getText().toString().equals("Morning Light")) {
                card = child.findViewById(R.id.card_container);
            }
        }
        assertNotNull(card);
        card.performLongClick();
        return (Home_Fragment_BottomSheet) shown(main);
    }

    /** The sheet on top, once its view is up. */
    private static DialogFragment shown(MainActivity main) {
        waitFor("sheet", () -> top(main) != null && top(main).getDialog() != null && top(main).getDialog().isShowing());
        return top(main);
    }

    private static DialogFragment top(MainActivity main) {
        DialogFragment sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) sheet = (DialogFragment) f;
        }
        return sheet;
    }

    private static TextView view(DialogFragment sheet, int id) {
        return sheet.getDialog().findViewById(id);
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followAndUnfollowFromHomeCardSheet() {
        logIn(TOM, "Tom");
        MainActivity main = startMain();
        Home_Fragment_BottomSheet sheet = homeSheet(main);
        TextView follow = view(sheet, R.id.follow_button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor("followed", () -> stubFollows(TOM, 1) && db().isFollowing(1));
        waitForToast("Success");
        assertEquals("Unfollow", follow.getText().toString());

        ShadowToast.reset();
        sheet = homeSheet(main);
        follow = view(sheet, R.id.follow_button);
        assertEquals("Unfollow", follow.getText().toString());
        follow.performClick();
        waitFor("unfollowed", () -> !stubFollows(TOM, 1) && !db().isFollowing(1));
        waitForToast("Success");
        assertEquals("Follow", follow.getText().toString());
    }
}
