/*
 * Drives MainActivity through its toolbar overflow menu under Robolectric to check the login
 * screen and the Settings screen against the stub's data. Each test calls open, which starts a new
 * MainActivity and keeps it in main; clickRow reads the next started activity from that field, so
 * open must run first. Login tests fill the email and password fields and tap the button, then
 * wait for the current user of the "SWN-Apps" FirebaseApp or read the latest toast. Settings tests
 * tap rows and check the intents they start. The web login tests call WebViewActivity's
 * WebViewClient by hand and hand its result back to main.
 */
package com.ixdenia.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdenia.android.R;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: native login, log out and the Settings jobs, from MainActivity's overflow menu. */
public class LoginSettingsJobsTest extends AppTest {

    /**
     * Activity of the current test, set by open and read by clickRow and the tests; it stays null
     * until open has run.
     */
    private MainActivity main;

    /**
     * Starts MainActivity, fires the overflow item as if it were picked from the toolbar menu, and
     * returns the root view of the fragment added under tag once it appears.
     */
    private View open(int menuItem, String tag) {
        main = startMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        return waitForFragment(main, tag).getView();
    }

    /**
     * Both fields are set before the tap, so an empty argument leaves that field empty and reaches
     * the login button's empty-field checks.
     */
    private void logInWith(View login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Uses FirebaseAuth for the named FirebaseApp rather than the default app; getCurrentUser
     * returns null while nobody is signed in there.
     */
    private static FirebaseUser swnUser() {
        return FirebaseAuth.getInstance(FirebaseApp.getInstance("SWN-Apps")).getCurrentUser();
    }

    /**
     * Each call consumes one recorded activity start, or returns null if the tap started nothing,
     * so rows have to be checked in the order they are tapped.
     */
    private Intent clickRow(View settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void nativeLoginSignsTheJwtInOnTheSwnAppsFirebaseApp() throws Exception {
        View login = open(R.id.action_login, Constants.LOGIN_FRAGMENT);
        logInWith(login, "lydia@listener.example", "lydia-pass-1");
        // The expected uid is the stub's user for these credentials, so the wait ends only once
        // sign-in has completed on that app.
        waitFor("sign-in", () -> "user-1".equals(swnUser().getUid()));
        // The ID token Firebase holds must be exactly the JWT the stub issues for this user.
        String jwt = stub.data.jwtFor(stub.data.userByLogin("lydia@listener.example", "lydia-pass-1"));
        assertEquals(jwt, swnUser().getIdToken(false).getResult());
    }

    @Test
    public void emptyFieldsGiveTheirToasts() {
        View login = open(R.id.action_login, Constants.LOGIN_FRAGMENT);
        // Each case is email, password and expected toast; the same login view is reused for all
        // three, and both fields empty gives the combined message.
        String[][] cases = {{"", "", "Please enter a valid email address and password"},
                {"lydia@listener.example", "", "Please enter a valid password"},
                {"", "lydia-pass-1", "Please enter a valid email address"}};
        for (String[] c : cases) {
            logInWith(login, c[0], c[1]);
            // Read straight after the click with no wait, so these toasts come from checks made
            // before any request is sent.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rejectedCredentialsToastThenARetryWithNewCredentialsSignsIn() {
        View login = open(R.id.action_login, Constants.LOGIN_FRAGMENT);
        logInWith(login, "tom@listener.example", "wrong");
        // Matched by prefix, so any text the reply adds after "Invalid credentials" still passes.
        waitFor("rejection", () -> ShadowToast.getTextOfLatestToast().startsWith("Invalid credentials"));
        // The same screen is used again without reopening, so a failed attempt has to leave the
        // form able to send a second request.
        logInWith(login, "tom@listener.example", "tom-pass-2");
        waitFor("sign-in", () -> "user-2".equals(swnUser().getUid()));
    }

    @Test
    public void googleButtonStartsTheSignInIntentAndItsResultGreetsTheAccount() throws Exception {
        View login = open(R.id.action_login, Constants.LOGIN_FRAGMENT);
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        // Only the end of the class name is checked, so the activity's package is not fixed by the
        // test.
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));
        // What the sign-in activity returns on a device: the account under "googleSignInAccount".
        // The account is built by the library's own reader of a stored account (JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-1\",\"displayName\":\"Lydia Grant\","
                + "\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g-1\",\"grantedScopes\":[\"email\"]}");
        // Delivers the result to main as if the started sign-in activity had returned, matched to
        // the intent that started it.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        idle(100);
        // The greeting is built from the display name in the account's JSON above.
        assertEquals("Hello Lydia Grant", ((TextView) login.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void logOutAsksThenLogsOutAndReloads() {
        // Stores a logged-in user before MainActivity starts, so Settings opens showing Log Out.
        logIn("tok-lydia-0001", "Lydia");
        View settings = open(R.id.action_settings, Constants.SETTINGS_FRAGMENT);
        // The forgot-password row must start an activity whose URL extra is the forgot_pass_url
        // string; reading it also clears that start before the log out tap.
        assertEquals(app.getString(R.string.forgot_pass_url), clickRow(settings, R.id.register_forgot).getStringExtra("URL"));
        TextView row = settings.findViewById(R.id.log_in_out);
        assertEquals("Log Out", row.getText().toString());
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // texts collects the strings under the dialog's decor view, and the warning must be one of
        // them.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("You will be logged out."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // After the positive button the datastore must no longer report a login.
        assertFalse(new LSDatastore(app).isLoggedIn());
        View reloaded = fragment(main, Constants.SETTINGS_FRAGMENT).getView();
        // A different view object shows that the Settings fragment was rebuilt rather than only
        // relabelled.
        assertNotSame(settings, reloaded);
        assertEquals("Log In", ((TextView) reloaded.findViewById(R.id.log_in_out)).getText().toString());
    }

    @Test
    public void settingsShowsTheVersionOpensItsPagesAndTheWebLoginAndReloadsOnOk() {
        View settings = open(R.id.action_settings, Constants.SETTINGS_FRAGMENT);
        // The version row shows the version name with the version code in brackets.
        assertEquals("Version 4.3.1 (1019)", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        // rows and urls are parallel arrays: tapping rows[i] must start WebViewActivity with the
        // string resource urls[i] as its URL extra.
        int[] rows = {R.id.terms_of_service, R.id.contact_us, R.id.privacy_options};
        int[] urls = {R.string.tos_url, R.string.contact_url, R.string.ccpa_url};
        for (int i = 0; i < rows.length; i++) {
            Intent page = clickRow(settings, rows[i]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(app.getString(urls[i]), page.getStringExtra("URL"));
        }
        // Nobody is logged in here, so the log_in_out row starts the web login with Action "Login"
        // and the forgot-password string as its URL.
        Intent webLogin = clickRow(settings, R.id.log_in_out);
        assertEquals("Login", webLogin.getStringExtra("Action"));
        assertEquals(app.getString(R.string.forgot_pass_url), webLogin.getStringExtra("URL"));
        // The web login page lands on the stub's redirect with the user token; WebViewActivity
        // stores the login and returns RESULT_OK.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, webLogin).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself with the
        // redirect URL that carries userToken.
        shadowOf(web).getWebViewClient().onPageFinished(web, stub.pass.baseUrl() + "/login/done?userToken=tok-lydia-0001");
        // The first name is stored only after a separate user-info request, so the test waits on
        // the datastore.
        waitFor("user info", () -> "Lydia".equals(new LSDatastore(app).getFirstName()));
        // Hands the page's own result code and intent back to main under the original intent,
        // which makes Settings reload.
        shadowOf(main).receiveResult(webLogin, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle(100);
        TextView row = fragment(main, Constants.SETTINGS_FRAGMENT).getView().findViewById(R.id.log_in_out);
        assertEquals("Log Out", row.getText().toString());
    }

    @Test
    public void rateOpensTheStoreAppElseTheWebStore() {
        View settings = open(R.id.action_settings, Constants.SETTINGS_FRAGMENT);
        // With Robolectric's activity checks off, starting the market URI succeeds even though
        // nothing handles it, so the first tap opens the store app's URI.
        assertEquals("market://details?id=com.ixdenia.android", clickRow(settings, R.id.rate).getDataString());
        // No store app: only a browser handles the page.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixdenia.android"));
        // Only the http store page gets a handler; the market URI still has none, so the tap must
        // fall back to the web address.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), clickRow(settings, R.id.rate).getDataString());
    }

    @Test
    public void inviteStartsAnAppInvitation() {
        View settings = open(R.id.action_settings, Constants.SETTINGS_FRAGMENT);
        // Only the invite action is checked, not its extras.
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", clickRow(settings, R.id.share).getAction());
    }

    @Test
    public void webViewLoadsTheUrlWithTheProgressDialogWhileLoading() {
        View settings = open(R.id.action_settings, Constants.SETTINGS_FRAGMENT);
        Intent page = clickRow(settings, R.id.terms_of_service);
        WebView web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(R.id.webView);
        String url = app.getString(R.string.tos_url);
        // WebViewActivity loads the URL from its intent on creation.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView fetches nothing: the test plays the engine's load callbacks.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog must be showing once the page has started.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Both callbacks get the same URL, and finishing the page must hide the dialog again.
        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingTheLoginScreenWhileItsRequestRunsDropsTheReply() {
        View login = open(R.id.action_login, Constants.LOGIN_FRAGMENT);
        // The wrong password would lead to a rejection toast if the reply reached the screen.
        logInWith(login, "tom@listener.example", "wrong");
        // Back is pressed before the login reply has arrived.
        main.onBackPressed();
        // Two seconds of idling leave time for the reply to come in after the screen is gone.
        idle(2000);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Login_Fragment);
        // Not a single toast was shown, so the late reply produced neither the rejection message
        // nor any other.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
