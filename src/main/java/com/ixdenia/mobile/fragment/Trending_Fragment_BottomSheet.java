/*
 * Shows a bottom sheet for one trending episode where the listener can follow or unfollow its show
 * and add or remove the episode from their playlist. onCreateView inflates the layout, binds the
 * views through getData, labels both buttons from the local DBHandler state and derives slug from
 * the image URL. onClick either opens WebViewActivity for login when no one is logged in, or
 * starts an AppAsync request whose listener updates the local database, the button labels and
 * analytics, and reports through SendBroadcast. Each click dismisses the sheet right after
 * starting its work, so those listeners run after the sheet is gone.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_Trending_Episodes;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Trending_Fragment_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The episode shown; its showId, episodeId, subTitle and subImageUrl drive every request,
     * label and analytics key.
     */
    private Model_Trending_Episodes model;
    /**
     * Kept separately from getActivity() because the listeners and SendBroadcast can run after
     * dismiss, and they use this context for strings, requests and broadcasts.
     */
    private Context mContext;
    /**
     * Set in onCreateView and may be null; it is sent with login intents and forms analytics keys
     * as slug + "-" + showId, so slug "b" with showId 42 gives "b-42", and a null slug gives
     * "null-42".
     */
    private String slug;
    /**
     * Reused for every Facebook event; each use clears it first so only the current key is sent.
     */
    private Bundle facebookBundle = new Bundle();
    /**
     * Reused for every Firebase event and cleared before each use, like facebookBundle.
     */
    private Bundle analyticsBundle = new Bundle();

    /**
     * An ordinary method, not a constructor. It must be called before the sheet's view is created,
     * because onCreateView and every click read model and mContext. A sheet the system recreates
     * without it dismisses itself.
     */
    public void Trending_Fragment_BottomSheet(Model_Trending_Episodes model, Context mContext) {
        this.model = model;
        this.mContext = mContext;
    }

    //Views
    private View rootView;
    private ImageView hostImage;
    private TextView hostName;
    private MaterialButton follow;
    private TextView playlist;
    private DBHandler dbHandler;
    private LSDatastore lsDatastore;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every later line reads model, so this check must come first; returning null leaves the
        // fragment without a view while it dismisses.
        if (model == null) { dismiss(); return null; }
        //Event Loggers
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        //View
        rootView = inflater.inflate(R.layout.trending_fragment_bottomsheet, container, false);
        lsDatastore = new LSDatastore(getActivity());
        //Get Data
        dbHandler = new DBHandler(getActivity());
        // Must run after the inflate above, because it looks views up in rootView, and before the
        // setText calls below, which use the fields it fills.
        getData();
        hostName.setText(model.subTitle);
        // Picasso loads the host image asynchronously, so the view may briefly stay empty.
        Picasso.with(getActivity()).load(model.subImageUrl).transform(new CircleTransform()).into(hostImage);

        //Check if listener is following the program
        if (lsDatastore.isLoggedIn() && dbHandler.isFollowing(model.showId))
            follow.setText(getResources().getString(R.string.unfollow));

        //Check if listener has added to playlist
        if (lsDatastore.isLoggedIn() && dbHandler.isPlaylistEpisodeAdded(model.episodeId))
            playlist.setText(R.string.remove_from_playlist);

        // The slug is the second-to-last path segment of the image URL
        List<String> pathSegments = Uri.parse(model.subImageUrl).getPathSegments();
        // For a path like /a/b/c.jpg this gives "b". A URL with fewer than two path segments
        // gives no slug.
        slug = pathSegments.size() < 2 ? null : pathSegments.get(pathSegments.size() - 2);


        return rootView;
    }

    /**
     * Despite its name it fetches nothing: it binds the four views from rootView and routes both
     * buttons' clicks to onClick.
     */
    private void getData() {
        hostImage = rootView.findViewById(R.id.follow_hostImage);
        hostName = rootView.findViewById(R.id.follow_hostname);
        follow = rootView.findViewById(R.id.follow_button);
        playlist = rootView.findViewById(R.id.playlist);

        // Both buttons share this listener; onClick tells them apart by view id.
        follow.setOnClickListener(this);
        playlist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch ends in dismiss(), whatever path it took.
        switch (v.getId()) {
            case R.id.follow_button:
                //Check if listener has signed in and followed
                if (!lsDatastore.isLoggedIn()) {
                    // Not logged in: the login page URL is built by formatting
                    // R.string.login_follow_url with the show id, and the extras carry the pending
                    // action, show and slug.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url), (model.showId)));
                    intent.putExtra("Action", "Login and Follow");
                    intent.putExtra("ShowId", (model.showId));
                    intent.putExtra("Slug", slug);
                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                } else {
                    //Check if listener has program in DB
                    if (!dbHandler.isFollowing(model.showId)) {
                        // Request arguments in order: endpoint URL, the user's token, then the
                        // show id as a string.
                        ArrayList strArray = new ArrayList();
                        strArray.add("https://api.audio-platform.example/users/follow-show");
                        strArray.add(lsDatastore.getToken());
                        strArray.add(model.showId.toString());

                        AppAsync followShow = new AppAsync(getActivity(), strArray);
                        followShow.execute();
                        followShow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String message, ArrayList arrayList) {
                                // The first item of the result is a status string matched exactly;
                                // a status other than these two cases matches nothing, so no
                                // database change, label change or broadcast happens.
                                switch (arrayList.get(0).toString()) {
                                    case "Success: ":
                                        analyticsBundle.clear();
                                        // Analytics key is slug-showId with value 1, e.g. "b-42" →
                                        // 1.
                                        analyticsBundle.putInt((slug + "-" + model.showId), 1);
                                        mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                        facebookBundle.clear();
                                        facebookBundle.putInt((slug + "-" + model.showId), 1);
                                        facebooklogger.logEvent("Follow", facebookBundle);
                                        // The local follow record is written only after the server
                                        // reports success, so the label chosen at the next open
                                        // matches the server.
                                        dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                        follow.setText(R.string.unfollow);
                                        SendBroadcast("Display", "Success");
                                        break;
                                    case "Failed: Unable to complete action":
                                        SendBroadcast("Display", "Failed");
                                        break;
                                }
                            }

                        });
                    } else {
                        // Unfollow request: the URL holds a %s placeholder and the show id is the
                        // third argument.
                        ArrayList strArray = new ArrayList();
                        strArray.add("https://api.audio-platform.example/users/follow-show/%s");
                        strArray.add(lsDatastore.getToken());
                        strArray.add(model.showId.toString());

                        AppAsync deleteFollowShow = new AppAsync(getActivity(), strArray);
                        deleteFollowShow.execute();
                        deleteFollowShow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String message, ArrayList arrayList) {
                                switch (arrayList.get(0).toString()) {
                                    case "Success: ":
                                        // Removing the local record makes isFollowing false, so
                                        // the sheet next opens labelled Follow.
                                        dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));
                                        follow.setText(R.string.follow);
                                        SendBroadcast("Display", "Success");
                                        break;
                                    case "Failed: Unable to complete action":
                                        SendBroadcast("Display", "Failed");
                                        break;
                                }
                            }

                        });
                    }
                }
                // Runs immediately after starting the request or login activity, without waiting
                // for either.
                dismiss();
                break;
            case R.id.playlist:
                //Check if listener has signed in and added to playlist
                if (!lsDatastore.isLoggedIn()) {
                    // Same login flow as following, but the URL is formatted with the episode id
                    // and both ShowId and EpisodeId are passed; it reuses
                    // LOGIN_FOLLOW_REQUEST_CODE.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_playlist_url), (model.episodeId)));
                    intent.putExtra("Action", "Login Add to Playlist");
                    intent.putExtra("ShowId", (model.showId));
                    intent.putExtra("EpisodeId", (model.episodeId));
                    intent.putExtra("Slug", slug);
                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                } else if (!dbHandler.isPlaylistEpisodeAdded(model.episodeId)) { //Add episode
                    // Add request arguments: URL, token, episode id, then the literal "full".
                    ArrayList strArray = new ArrayList();
                    strArray.add("https://api.audio-platform.example/users/playlist-episode");
                    strArray.add(lsDatastore.getToken());
                    strArray.add(model.episodeId.toString());
                    strArray.add("full");

                    AppAsync addPlaylistEpisode = new AppAsync(getActivity(), strArray);
                    addPlaylistEpisode.execute();
                    addPlaylistEpisode.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String message, ArrayList arrayList) {
                            switch (arrayList.get(0).toString()) {
                                case "Success: ":
                                    analyticsBundle.clear();
                                    analyticsBundle.putInt((slug + "-" + model.showId), 1);
                                    mFirebaseAnalytics.logEvent("Add_To_Playlist", analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt((slug + "-" + model.showId), 1);
                                    facebooklogger.logEvent("Add to Playlist", facebookBundle);
                                    // The add response is not read for the server's playlist entry
                                    // id, so the whole playlist is fetched to store it; the delete
                                    // branch later needs that id.
                                    getUserPlaylistEpId(model.episodeId);
                                    // Adding an episode also records its show as followed locally
                                    // when it was not, and relabels both buttons; no follow
                                    // request is sent here.
                                    if (!dbHandler.isFollowing(model.showId)) {
                                        dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                        playlist.setText(R.string.remove_from_playlist);
                                        follow.setText(R.string.unfollow);
                                    } else playlist.setText(R.string.remove_from_playlist);
                                    SendBroadcast("Display", "Success");
                                    break;
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display", "Failed");
                                    break;
                            }
                        }
                    });
                } else { //Delete Episode from account
                    // The delete URL's %s is paired with the server-side playlist entry id, not
                    // the episode id.
                    ArrayList strArray = new ArrayList();
                    strArray.add("https://api.audio-platform.example/users/playlist-episode/%s");
                    strArray.add(lsDatastore.getToken());
                    // Looks up the entry id that getUserPlaylistEpId stored when the episode was
                    // added.
                    strArray.add(String.valueOf(dbHandler.getUserPlaylistEpisodeIdFromDB(model.episodeId)));

                    AppAsync deletePlaylistEpisode = new AppAsync(getActivity(), strArray);
                    deletePlaylistEpisode.execute();
                    deletePlaylistEpisode.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String message, ArrayList arrayList) {
                            switch (arrayList.get(0).toString()) {
                                case "Success: ":
                                    // Local removal is keyed by episode id, which makes
                                    // isPlaylistEpisodeAdded false for the next open.
                                    dbHandler.deletePlaylistEpisode(model.episodeId);
                                    playlist.setText(R.string.add_to_playlist);
                                    SendBroadcast("Display", "Success");
                                    break;
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display", "Failed");
                                    break;
                            }
                        }
                    });
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs to standard output on each resume.
        System.out.println("Trending Frag Resume");
    }

    /**
     * Fetches the user's whole playlist and stores the episodeId → userPlaylistEpisodeId pair for
     * entries matching epId. If several entries match, each one is stored. It runs after the sheet
     * is dismissed, so it uses mContext rather than getActivity().
     */
    private void getUserPlaylistEpId(final Integer epId) {
        // Filled inside the listener once the request finishes; empty until then.
        final ArrayList playlist_episodes_arraylist = new ArrayList();
        ArrayList strArray = new ArrayList();
        strArray.add("https://api.audio-platform.example/users/playlist-episodes");
        strArray.add(lsDatastore.getToken());

        AppAsync getPlaylistEpisodes = new AppAsync(mContext, strArray);
        getPlaylistEpisodes.execute();
        getPlaylistEpisodes.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String message, ArrayList arrayList) {
                // Each item is cast to Model_Playlist_ListEpisodes below, so the result list must
                // hold only that type.
                playlist_episodes_arraylist.addAll(arrayList);
                for (int i = 0; i < playlist_episodes_arraylist.size(); i++) {
                    // Integer.equals compares values, so boxed ids match even when they are
                    // different objects.
                    if (((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).episodeId.equals(epId)) {
                        dbHandler.addPlaylistEpisode(((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).episodeId,
                                ((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).userPlaylistEpisodeId);
                    }
                }
            }
        });
    }

    /**
     * Receivers registered for action "com.ixdenia.bottomsheet" read these two extras. In
     * every call here the action is "Display" and the result is "Success" or "Failed".
     */
    private void SendBroadcast(String action, String result) {
        //Broadcast the action and its result to any registered receivers
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixdenia.bottomsheet");
        broadcastIntent.putExtra("Bottom Sheet Action", action);
        broadcastIntent.putExtra("Bottom Sheet Result", result);
        // Sent through mContext, which is still usable after the sheet is dismissed, since every
        // caller runs from a listener that can finish after dismiss.
        mContext.sendBroadcast(broadcastIntent);
    }
}
