/*
 * Hosts a web sign-in page in a WebView and, once a loaded page's URL contains userToken,
 * completes the sign-in natively. The Action extra picks a case. Every recognised case saves the
 * token, starts a background user-info request whose listener stores email and names, sets a
 * result for the caller and finishes, then logs sign-in events to Facebook and Firebase. Some
 * cases also update the local follow and playlist tables and log a follow event. The playlist case
 * runs a second background request, using the token just stored, to find the episode's user
 * playlist entry id.
 */
package com.ixdenia.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.model.Model_UserInfo;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;

import java.util.ArrayList;

public class WebViewActivity extends AppCompatActivity
{
    /**
     * Set as the WebView's user agent in place of the default, so the sign-in page receives this
     * mobile Chrome string instead of the WebView's own.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.1; " + "Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/" + "18.0.1025.166 Mobile " + "Safari/535.19";
    /**
     * Request list handed to AppAsync for the user-info call: the users endpoint first, the token
     * second. Each login case appends to this field, so the list grows if more than one case runs
     * during the activity's life.
     */
    private ArrayList<String> endpointdata = new ArrayList<>();
    /**
     * Filled by the user-info listener. Only entry 0 is read, so the first record ever added
     * supplies the stored email and names.
     */
    private ArrayList<Model_UserInfo> userInfo_arrayList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private LSDatastore lsDatastore;
    private String url;
    private String action;
    /**
     * Filled from Bundle.getInt, which gives 0 for a missing key, so showId and episodeId are 0
     * rather than null when the caller leaves them out.
     */
    private Integer showId;
    private String slug;
    private Integer episodeId;
    /**
     * Caller-supplied tag that only the "Login and Reload" case sends back, as TagReturn.
     */
    private String fragment_tag;
    private DBHandler dbHandler;
    private AppEventsLogger facebooklogger;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both event bundles are reused and cleared before each event, so keys from an earlier event,
     * such as Native, are not sent again with a later one.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        facebooklogger = AppEventsLogger.newLogger(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        dbHandler = new DBHandler(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so back cannot dismiss it; it closes only in onPageFinished.
        progressDialog.setCancelable(false);
        lsDatastore = new LSDatastore(this);
        final WebView wv = findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);
        // Passing true also removes disk-cached files, so the sign-in page is fetched again
        // instead of being served from cache.
        wv.clearCache(true);
        // Without DOM storage the page's scripts could not use localStorage or sessionStorage.
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setUserAgentString(USER_AGENT);
        // Extras are read only when present; otherwise url, action and the other fields stay null.
        // getString also returns null for any key the caller did not send.
        if (getIntent().getExtras() != null)
        {
            url = getIntent().getExtras().getString("URL");
            action = getIntent().getExtras().getString("Action");
            showId = getIntent().getExtras().getInt("ShowId");
            slug = getIntent().getExtras().getString("Slug");
            episodeId = getIntent().getExtras().getInt("EpisodeId");
            fragment_tag = getIntent().getExtras().getString("Tag");
        }
        wv.loadUrl(url);
        wv.setWebViewClient(new WebViewClient()
        {
            // Runs on every page start, including each redirect, and pairs with the dismiss in
            // onPageFinished.
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(final WebView view, final String url)
            {
                super.onPageFinished(view, url);
                // Dismissed before the URL check, so the dialog closes whether or not this page
                // ends the sign-in.
                progressDialog.dismiss();
                /*The login page redirects to a URL carrying the user token once sign-in succeeds*/
                if (url.contains("userToken"))
                {
                    // A String switch compares with equals, so action must match a label exactly,
                    // including case and spaces. An unmatched action runs no case, and the
                    // activity stays open on the page.
                    switch (action)
                    {
                        case "Login":
                        {
                            // getQueryParameter returns the decoded value of the first userToken
                            // parameter, e.g. ...?userToken=abc123&x=1 gives "abc123". It returns
                            // null when the name appears only outside the query, such as in the
                            // path.
                            final Uri uri = Uri.parse(url);
                            final String userToken = uri.getQueryParameter("userToken");
                            // The token is saved both as the token and as the logged-in value. All
                            // five cases start with these same two calls.
                            lsDatastore.setToken(userToken);
                            lsDatastore.setLoggedIn(userToken);
                            endpointdata.add("https://api.audioshows.example/users");
                            endpointdata.add(userToken);
                            // AppAsync gets the activity as context and the endpoint-then-token
                            // list; the request it makes and the data it returns are defined in
                            // AppAsync.
                            final AppAsync appAsync = new AppAsync(WebViewActivity.this, endpointdata);
                            appAsync.execute();

                            appAsync.setListener(new AppAsync.AppAsyncTaskListener()
                            {
                                @Override
                                public void onPostExecuteConcluded(final String result,
                                                                   final ArrayList data)
                                {
                                    // The listener gets a raw ArrayList. Reading get(0) needs at
                                    // least one entry, and that entry must be a Model_UserInfo for
                                    // the field reads to succeed.
                                    userInfo_arrayList.addAll(data);
                                    lsDatastore.setEmail(userInfo_arrayList.get(0).emailAddress);
                                    lsDatastore.setFirstName(userInfo_arrayList.get(0).firstName);
                                    lsDatastore.setLastName(userInfo_arrayList.get(0).lastName);
                                }
                            });

                            // Plain "Login" returns RESULT_OK with an intent carrying no extras.
                            final Intent loginReturnIntent = new Intent();
                            setResult(RESULT_OK, loginReturnIntent);
                            // finish only schedules the close; the statements after it still run
                            // in this callback, so the sign-in events below are logged.
                            finish();

                            //Facebook Login Logger
                            facebookBundle.clear();
                            // Both loggers get the same Native=1 parameter. The Firebase event
                            // name uses underscores where the Facebook one uses spaces.
                            facebookBundle.putInt("Native", 1);
                            facebooklogger.logEvent("Sign In Success", facebookBundle);

                            //Firebase Login Logger
                            analyticsBundle.clear();
                            analyticsBundle.putInt("Native", 1);
                            mFirebaseAnalytics.logEvent("Sign_in_Success", analyticsBundle);
                            break;
                        }

                        // Same steps as "Login", except that the caller's Tag is returned.
                        case "Login and Reload":
                        {
                            final Uri uri = Uri.parse(url);
                            final String userToken = uri.getQueryParameter("userToken");
                            lsDatastore.setToken(userToken);
                            lsDatastore.setLoggedIn(userToken);
                            endpointdata.add("https://api.audioshows.example/users");
                            endpointdata.add(userToken);
                            final AppAsync appAsync = new AppAsync(WebViewActivity.this, endpointdata);
                            appAsync.execute();

                            appAsync.setListener(new AppAsync.AppAsyncTaskListener()
                            {
                                @Override
                                public void onPostExecuteConcluded(final String result,
                                                                   final ArrayList data)
                                {
                                    userInfo_arrayList.addAll(data);
                                    lsDatastore.setEmail(userInfo_arrayList.get(0).emailAddress);
                                    lsDatastore.setFirstName(userInfo_arrayList.get(0).firstName);
                                    lsDatastore.setLastName(userInfo_arrayList.get(0).lastName);
                                }
                            });

                            final Intent loginReturnIntent = new Intent();
                            // When the caller sent no Tag extra, fragment_tag is null and
                            // TagReturn is stored with a null value.
                            loginReturnIntent.putExtra("TagReturn", fragment_tag);
                            setResult(RESULT_OK, loginReturnIntent);
                            finish();

                            //Facebook Login Logger
                            facebookBundle.clear();
                            facebookBundle.putInt("Native", 1);
                            facebooklogger.logEvent("Sign In Success", facebookBundle);

                            //Firebase Login Logger
                            analyticsBundle.clear();
                            analyticsBundle.putInt("Native", 1);
                            mFirebaseAnalytics.logEvent("Sign_in_Success", analyticsBundle);
                            break;
                        }

                        // Like "Login", plus local playlist and follow updates before the result
                        // is set, and a follow event after the sign-in events.
                        case "Login Add to Playlist":
                        {
                            final Uri uri = Uri.parse(url);
                            final String userToken = uri.getQueryParameter("userToken");
                            lsDatastore.setToken(userToken);
                            lsDatastore.setLoggedIn(userToken);
                            endpointdata.add("https://api.audioshows.example/users");
                            endpointdata.add(userToken);
                            final AppAsync appAsync = new AppAsync(WebViewActivity.this, endpointdata);
                            appAsync.execute();

                            appAsync.setListener(new AppAsync.AppAsyncTaskListener()
                            {
                                @Override
                                public void onPostExecuteConcluded(final String result,
                                                                   final ArrayList data)
                                {
                                    userInfo_arrayList.addAll(data);
                                    lsDatastore.setEmail(userInfo_arrayList.get(0).emailAddress);
                                    lsDatastore.setFirstName(userInfo_arrayList.get(0).firstName);
                                    lsDatastore.setLastName(userInfo_arrayList.get(0).lastName);
                                }
                            });

                            /*Add this episode to local Playlist*/
                            if (!dbHandler.isPlaylistEpisodeAdded(episodeId))
                            {
                                // This runs after setToken above because getUserPlaylistEpId reads
                                // the token from lsDatastore. It is skipped when the episode is
                                // already in the local playlist table.
                                getUserPlaylistEpId(episodeId);
                            }

                            /*If this episode belongs to a show the user is not following, add to local show follow db*/
                            if (!dbHandler.isFollowing(showId))
                            {
                                // The show is added only when it is not already followed, so
                                // repeating the action adds no second row through this path.
                                dbHandler.addShow(new Model_UserFollowedShows(showId));
                            }
                            final Intent loginReturnIntent = new Intent();
                            setResult(RESULT_OK, loginReturnIntent);
                            finish();

                            //Facebook Login Logger
                            facebookBundle.clear();
                            facebookBundle.putInt("Native", 1);
                            facebooklogger.logEvent("Sign In Success", facebookBundle);

                            //Firebase Login Logger
                            analyticsBundle.clear();
                            analyticsBundle.putInt("Native", 1);
                            mFirebaseAnalytics.logEvent("Sign_in_Success", analyticsBundle);

                            //Firebase and Facebook Follow Loggers
                            analyticsBundle.clear();
                            // The follow event's key joins slug and showId with a hyphen, e.g.
                            // slug "daily-news" and showId 42 give "daily-news-42" with value 1.
                            // With neither extra sent, the key becomes "null-0".
                            analyticsBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                            facebookBundle.clear();
                            facebookBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            facebooklogger.logEvent("Follow", facebookBundle);
                            break;
                        }

                        // Same follow update as "Login and Follow", but the result carries the
                        // show and episode ids back to the caller.
                        case "Login Follow and Reload":
                        {
                            final Uri uri = Uri.parse(url);
                            final String userToken = uri.getQueryParameter("userToken");
                            lsDatastore.setToken(userToken);
                            lsDatastore.setLoggedIn(userToken);
                            endpointdata.add("https://api.audioshows.example/users");
                            endpointdata.add(userToken);
                            final AppAsync appAsync = new AppAsync(WebViewActivity.this, endpointdata);
                            appAsync.execute();

                            appAsync.setListener(new AppAsync.AppAsyncTaskListener()
                            {
                                @Override
                                public void onPostExecuteConcluded(final String result,
                                                                   final ArrayList data)
                                {
                                    userInfo_arrayList.addAll(data);
                                    lsDatastore.setEmail(userInfo_arrayList.get(0).emailAddress);
                                    lsDatastore.setFirstName(userInfo_arrayList.get(0).firstName);
                                    lsDatastore.setLastName(userInfo_arrayList.get(0).lastName);
                                }
                            });

                            /*If this episode belongs to a show the user is not following, add to local show follow db*/
                            if (!dbHandler.isFollowing(showId))
                            {
                                dbHandler.addShow(new Model_UserFollowedShows(showId));
                            }
                            final Intent loginReturnIntent = new Intent();
                            // showId and episodeId are 0 here when the caller omitted them,
                            // because of getInt's default.
                            loginReturnIntent.putExtra("ShowIdReturn", showId);
                            loginReturnIntent.putExtra("EpisodeIdReturn", episodeId);
                            setResult(RESULT_OK, loginReturnIntent);
                            finish();

                            //Facebook Login Logger
                            facebookBundle.clear();
                            facebookBundle.putInt("Native", 1);
                            facebooklogger.logEvent("Sign In Success", facebookBundle);

                            //Firebase Login Logger
                            analyticsBundle.clear();
                            analyticsBundle.putInt("Native", 1);
                            mFirebaseAnalytics.logEvent("Sign_in_Success", analyticsBundle);

                            //Firebase and Facebook Follow Loggers
                            analyticsBundle.clear();
                            analyticsBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                            facebookBundle.clear();
                            facebookBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            facebooklogger.logEvent("Follow", facebookBundle);
                            break;
                        }

                        // "Login" plus a local follow of showId and the follow events. The result
                        // intent has no extras.
                        case "Login and Follow":
                        {
                            final Uri uri = Uri.parse(url);
                            final String userToken = uri.getQueryParameter("userToken");
                            lsDatastore.setToken(userToken);
                            lsDatastore.setLoggedIn(userToken);
                            endpointdata.add("https://api.audioshows.example/users");
                            endpointdata.add(userToken);
                            final AppAsync appAsync = new AppAsync(WebViewActivity.this, endpointdata);
                            appAsync.execute();

                            appAsync.setListener(new AppAsync.AppAsyncTaskListener()
                            {
                                @Override
                                public void onPostExecuteConcluded(final String result,
                                                                   final ArrayList data)
                                {
                                    userInfo_arrayList.addAll(data);
                                    lsDatastore.setEmail(userInfo_arrayList.get(0).emailAddress);
                                    lsDatastore.setFirstName(userInfo_arrayList.get(0).firstName);
                                    lsDatastore.setLastName(userInfo_arrayList.get(0).lastName);
                                }
                            });

                            /*If this show not already followed, add to local show db*/
                            if (!dbHandler.isFollowing(showId))
                            {
                                // Only a missing follow is inserted, matching the check in the
                                // other follow cases.
                                dbHandler.addShow(new Model_UserFollowedShows(showId));
                            }
                            // Like plain "Login", the caller learns only RESULT_OK.
                            final Intent loginReturnIntent = new Intent();
                            setResult(RESULT_OK, loginReturnIntent);
                            finish();

                            //Facebook Login Logger
                            facebookBundle.clear();
                            facebookBundle.putInt("Native", 1);
                            facebooklogger.logEvent("Sign In Success", facebookBundle);

                            //Firebase Login Logger
                            analyticsBundle.clear();
                            analyticsBundle.putInt("Native", 1);
                            mFirebaseAnalytics.logEvent("Sign_in_Success", analyticsBundle);

                            //Firebase and Facebook Follow Loggers
                            analyticsBundle.clear();
                            analyticsBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                            facebookBundle.clear();
                            facebookBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                            facebooklogger.logEvent("Follow", facebookBundle);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's playlist episodes with the stored token and saves to the local database
     * every entry whose episodeId equals epId, together with its userPlaylistEpisodeId. It returns
     * at once; the local row appears only when the listener runs.
     */
    private void getUserPlaylistEpId(final Integer epId)
    {
        // A new local list on each call, so entries from earlier calls never mix in. It is final
        // so the listener can capture it.
        final ArrayList<Model_Playlist_ListEpisodes> playlist_episodes_arraylist = new ArrayList<>();
        final ArrayList<String> endpoints = new ArrayList<>();
        endpoints.add("https://api.audioshows.example/users/playlist-episodes");
        // Reads the token that the login case stored just before calling this method.
        endpoints.add(lsDatastore.getToken());
        final AppAsync appAsync = new AppAsync(this, endpoints);
        appAsync.execute();

        appAsync.setListener(new AppAsync.AppAsyncTaskListener()
        {
            @Override
            public void onPostExecuteConcluded(final String result, final ArrayList data)
            {
                // data is raw, so each entry must be a Model_Playlist_ListEpisodes for the field
                // reads in the loop to succeed.
                playlist_episodes_arraylist.addAll(data);

                for (int i = 0; i < playlist_episodes_arraylist.size(); i+=1)
                {
                    // Integer.equals compares values, so ids such as 1000, outside the small
                    // cached Integer range, still match where == would compare references. Each
                    // matching entry is added, so two matching entries give two local inserts.
                    if (playlist_episodes_arraylist.get(i).episodeId.equals(epId))
                    {
                        dbHandler.addPlaylistEpisode(playlist_episodes_arraylist.get(i).episodeId,
                                playlist_episodes_arraylist.get(i).userPlaylistEpisodeId);
                    }
                }
            }
        });
    }
}
