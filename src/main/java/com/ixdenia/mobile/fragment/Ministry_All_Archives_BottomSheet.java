/*
 * Shows a bottom sheet for one archived episode, where the user can follow or unfollow its show
 * and add the episode to or remove it from their playlist. The caller first passes the data
 * through the method named like the class. onCreateView then binds the views through getData and
 * reads the local DBHandler state to choose the button labels. onClick either opens
 * WebViewActivity for login or starts an AppAsync request, then dismisses the sheet. The request
 * callbacks update DBHandler, the labels and analytics, and send a broadcast through mContext.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_ShowIndividual_Full;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Ministry_All_Archives_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Assigned by the inflate call in onCreateView; getData looks every view up from it, so
     * getData must not run before the inflate.
     */
    private View rootView;

    /**
     * Used for strings and broadcasts inside request callbacks, which run after the sheet is
     * dismissed.
     */
    private Context mContext;

    /**
     * lsDatastore and dbHandler are created in onCreateView, and onClick relies on both for login
     * state and local follow and playlist records.
     */
    private LSDatastore lsDatastore;
    private DBHandler dbHandler;
    /**
     * Provides episodeId for the playlist actions and imageUrl for the picture; a null model makes
     * onCreateView return no view.
     */
    private Model_ShowIndividual_Full model;
    private Button follow_btn;
    private TextView follow_tv, hostName_tv, ministryTitle_tv, playlist_tv;
    private ImageView hostImage_iv;
    private String hostImage, hostName, ministryTitle, slug;
    private Integer showId;

    // Declare facebook logger
    private AppEventsLogger facebooklogger;
    /**
     * Both bundles are reused across events and cleared before each one, so a key from an earlier
     * event is not sent again.
     */
    private Bundle facebookBundle = new Bundle();

    private Bundle analyticsBundle = new Bundle();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This is an ordinary method, not a constructor, so every field it sets stays null until it is
     * called. It must run before the sheet is shown, because onCreateView reads model, showId,
     * ministryTitle and hostName, and onClick uses mContext. A sheet the system recreates without
     * it dismisses itself.
     */
    public void Ministry_All_Archives_BottomSheet(Context context, Model_ShowIndividual_Full model, String hostImage, String hostName, Integer showId, String ministryTitle, String slug) {

        this.mContext = context;
        this.model = model;
        this.hostImage = hostImage;
        this.hostName = hostName;
        this.showId = showId;
        this.ministryTitle = ministryTitle;
        this.slug = slug;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (model == null) { dismiss(); return null; }

        // Instantiate facebook logger
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // attachToRoot is false because the bottom sheet dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.ministry_fragment_archives_bottomsheet, container, false);

        // Instantiate LSDatastore
        lsDatastore = new LSDatastore(getActivity());
        // Instantiate DB Handler
        dbHandler = new DBHandler(getActivity());

        // Must run after the inflate above and before the setText calls below, which use the views
        // it looks up.
        getData();

        // The prompt resource is a format string whose single argument is ministryTitle.
        follow_tv.setText(String.format(getResources().getString(R.string.follow_message_prompt), ministryTitle));
        hostName_tv.setText(hostName);
        ministryTitle_tv.setText(ministryTitle);

        // The picture comes from model.imageUrl and is cropped to a circle by CircleTransform
        // before it is shown in hostImage_iv.
        Picasso.with(getActivity()).load(model.imageUrl).transform(new CircleTransform()).into(hostImage_iv);

        // Check if show is followed
        if (lsDatastore.isLoggedIn() && dbHandler.isFollowing(showId)) {
            // Change follow button to unfollow
            follow_btn.setText(getResources().getString(R.string.unfollow));
        }

        // Check if show in playlist and change button text
        if(lsDatastore.isLoggedIn() && dbHandler.isPlaylistEpisodeAdded(model.episodeId)){
            // Both label checks also require isLoggedIn, so a logged-out user sees the default
            // labels from the layout.
            playlist_tv.setText(R.string.remove_from_playlist);
        }

        return rootView;

    }

    /**
     * Binds the widgets and registers this sheet as the click listener for the follow button and
     * the playlist text, which onClick tells apart by view id.
     */
    private void getData() {

        playlist_tv = rootView.findViewById(R.id.playlist_add);
        follow_tv = rootView.findViewById(R.id.follow_text);
        hostImage_iv = rootView.findViewById(R.id.follow_hostImage);
        hostName_tv = rootView.findViewById(R.id.follow_hostname);
        ministryTitle_tv = rootView.findViewById(R.id.follow_title);

        follow_btn = rootView.findViewById(R.id.follow_button);

        follow_btn.setOnClickListener(this);
        playlist_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each branch calls dismiss() right after starting its request or the login screen, so the
        // AppAsync callbacks run on a closed sheet and reach the app through mContext.
        switch (v.getId()) {
            case R.id.follow_button:

                // Check if user is logged in
                if (!lsDatastore.isLoggedIn()) {

                    // When logged out, the login page URL is formatted with showId, and the
                    // Action, ShowId and Slug extras describe what to do after login. The result
                    // comes back under LOGIN_FOLLOW_REQUEST_CODE.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url), showId));
                    intent.putExtra("Action", "Login and Follow");
                    intent.putExtra("ShowId", showId);
                    intent.putExtra("Slug", slug);

                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);

                } else {
                    // Check if user is following
                    if (!dbHandler.isFollowing(showId)) {

                        // Follow
                        ArrayList<String> data = new ArrayList<>();
                        // The list is passed positionally: endpoint, then token, then show id as
                        // text.
                        data.add("https://api.audiocast.example/users/follow-show");
                        data.add(lsDatastore.getToken());
                        data.add(showId.toString());
                        AppAsync fetchfollow = new AppAsync(getActivity(), data);
                        fetchfollow.execute();
                        fetchfollow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String result, ArrayList list) {
                                // Determine action done due to status
                                switch (list.get(0).toString()) {
                                    // The first list element is the status string and must match
                                    // exactly, including the trailing space after "Success:". Any
                                    // other status matches no case, so nothing is updated or
                                    // broadcast.
                                    case "Success: ":
                                        // Log Follow event in analytics
                                        analyticsBundle.clear();
                                        // The key joins slug and show id, so slug "grace" with
                                        // showId 42 logs key "grace-42" with value 1.
                                        analyticsBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                                        mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                        // Log Follow event in facebook
                                        facebookBundle.clear();
                                        facebookBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                                        facebooklogger.logEvent("Follow", facebookBundle);
                                        // Add user follow show
                                        dbHandler.addShow(new Model_UserFollowedShows(showId));
                                        // Change text to unfollow
                                        follow_btn.setText(R.string.unfollow);
                                        // Inform action is successful
                                        SendBroadcast("Reload To Archive", "Success", "Ministry Fragment", showId, model.episodeId);
                                        // Stops the switch from falling through into the failure
                                        // case after the success work is done.
                                        break;
                                    // This failure status broadcasts "Display" with no fragment
                                    // tag, show id or episode id.
                                    case "Failed: Unable to complete action":
                                        // Inform action failed
                                        SendBroadcast("Display", "Failed", null, null, null);
                                        break;
                                }

                            }
                        });

                    } else {

                        // Unfollow
                        ArrayList<String> data = new ArrayList<>();
                        // Unlike the follow endpoint, this URL carries a %s placeholder, and the
                        // show id follows as the third element.
                        data.add("https://api.audiocast.example/users/follow-show/%s");
                        data.add(lsDatastore.getToken());
                        data.add(showId.toString());
                        AppAsync fetchunfollow = new AppAsync(getActivity(), data);
                        fetchunfollow.execute();
                        fetchunfollow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String result, ArrayList list) {
                                // Determine action done due to status
                                switch (list.get(0).toString()) {
                                    // On success, the local follow record is deleted, so the next
                                    // sheet opened for this show shows the follow label again.
                                    case "Success: ":
                                        // Remove user follow show
                                        dbHandler.deleteShow(new Model_UserFollowedShows(showId));
                                        // Change text to follow
                                        follow_btn.setText(R.string.follow);
                                        // Inform action is successful
                                        SendBroadcast("Display", "Success", null, null, null);
                                        break;
                                    case "Failed: Unable to complete action":
                                        // Inform action failed
                                        SendBroadcast("Display", "Failed", null, null, null);
                                        break;
                                }

                            }
                        });

                    }

                }

                // Dismiss screen
                dismiss();

                break;
            // Mirrors the follow branch, but keys its state on model.episodeId rather than on the
            // show.
            case R.id.playlist_add:

                // Check if user is logged in
                if(!lsDatastore.isLoggedIn()){

                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The login URL is formatted with the episode id. EpisodeId is added as an
                    // extra, and the same LOGIN_FOLLOW_REQUEST_CODE as the follow branch is used.
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_playlist_url), model.episodeId));
                    intent.putExtra("Action", "Login Add to Playlist");
                    intent.putExtra("ShowId", showId);
                    intent.putExtra("EpisodeId", model.episodeId);
                    intent.putExtra("Slug", slug);

                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);

                } else{

                    // Which request to send depends on the local DB record, not on the current
                    // label text.
                    if(!dbHandler.isPlaylistEpisodeAdded(model.episodeId)){

                        // Execute API Call
                        ArrayList<String> data = new ArrayList<>();
                        data.add("https://api.audiocast.example/users/playlist-episode");
                        data.add(lsDatastore.getToken());
                        data.add(model.episodeId.toString());
                        // The fourth element is passed as the literal "full" after the endpoint,
                        // token and episode id.
                        data.add("full");
                        AppAsync addToPlaylist = new AppAsync(getActivity(), data);
                        addToPlaylist.execute();
                        addToPlaylist.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String result, ArrayList list) {
                                // Determine action done due to status
                                switch (list.get(0).toString()) {
                                    // The Firebase event is named "Add_To_Playlist" and the
                                    // Facebook event "Add to Playlist". getUserPlaylistEpId then
                                    // stores the playlist entry id that the removal branch reads
                                    // later.
                                    case "Success: ":
                                        // Log Playlist event in analytics
                                        analyticsBundle.clear();
                                        analyticsBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                                        mFirebaseAnalytics.logEvent("Add_To_Playlist", analyticsBundle);
                                        // Log Playlist event in facebook
                                        facebookBundle.clear();
                                        facebookBundle.putInt(slug + "-" + String.valueOf(showId), 1);
                                        facebooklogger.logEvent("Add to Playlist", facebookBundle);
                                        // Update playlist
                                        getUserPlaylistEpId(model.episodeId);
                                        // Add user follow show if not followed yet
                                        if(!dbHandler.isFollowing(showId)) {
                                            // The follow is recorded only in the local DB; no
                                            // follow request is sent from this branch. The follow
                                            // label is switched to unfollow to match.
                                            dbHandler.addShow(new Model_UserFollowedShows(showId));
                                            playlist_tv.setText(R.string.remove_from_playlist);
                                            follow_btn.setText(R.string.unfollow);
                                            // Inform action is successful
                                            SendBroadcast("Reload", "Success", "Ministry Fragment", showId, model.episodeId);
                                        }
                                        else{
                                            // The show is already followed, so only the playlist
                                            // label changes before the same "Reload" broadcast.
                                            playlist_tv.setText(R.string.remove_from_playlist);
                                            // Inform action is successful
                                            SendBroadcast("Reload", "Success", "Ministry Fragment", showId, model.episodeId);
                                        }

                                        break;
                                    case "Failed: Unable to complete action":
                                        // Inform action failed
                                        SendBroadcast("Display", "Failed", null, null, null);
                                        break;
                                }

                            }
                        });

                    }
                    else{

                        ArrayList<String> data = new ArrayList<>();
                        data.add("https://api.audiocast.example/users/playlist-episode/%s");
                        data.add(lsDatastore.getToken());
                        // Removal is addressed by the user's playlist entry id, looked up from the
                        // DB by episode id, not by the episode id itself.
                        data.add(String.valueOf(dbHandler.getUserPlaylistEpisodeIdFromDB(model.episodeId)));
                        AppAsync deletePlaylistEpisode = new AppAsync(getActivity(), data);
                        deletePlaylistEpisode.execute();
                        deletePlaylistEpisode.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String result, ArrayList list) {
                                // Determine action done due to status
                                switch (list.get(0).toString()) {
                                    // On success, the local entry keyed by episode id is removed,
                                    // so isPlaylistEpisodeAdded no longer matches this episode.
                                    case "Success: ":
                                        // Delete user playlist episode Id
                                        dbHandler.deletePlaylistEpisode(model.episodeId);
                                        // Change button text
                                        playlist_tv.setText(R.string.add_to_playlist);
                                        // Inform action is successful
                                        SendBroadcast("Display", "Success", null, null, null);
                                        break;
                                    case "Failed: Unable to complete action":
                                        // Inform action failed
                                        SendBroadcast("Display", "Failed", null, null, null);
                                        break;
                                }

                            }
                        });
                    }

                }

                // Dismiss screen
                dismiss();

                break;


        }
    }

    // Send a broadcast message to the UI to notify the user about the action done
    private void SendBroadcast(String action, String result, String fragment, Integer showId, Integer episodeId) {
        // Receivers filter on "com.ixdenia.bottomsheet" and read these extra keys. "Display"
        // broadcasts send null for fragment, show id and episode id.
        Intent intent = new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action", action);
        intent.putExtra("Bottom Sheet Result", result);
        intent.putExtra("Bottom Sheet Fragment Tag", fragment);
        intent.putExtra("Bottom Sheet Fragment ShowId", showId);
        intent.putExtra("Bottom Sheet Fragment EpisodeId", episodeId);
        // getActivity() can be null once the dismissed fragment is detached, so the broadcast goes
        // through the stored mContext.
        mContext.sendBroadcast(intent);
    }

    /**
     * This loads the whole user playlist and saves the entry id of every item whose episode id
     * equals id. If the same episode appears twice, both pairs are saved. It runs after the sheet
     * is dismissed, so it uses mContext rather than getActivity().
     */
    private void getUserPlaylistEpId(Integer id){

        // Load all data from API
        final ArrayList<Model_Playlist_ListEpisodes> playlist_episodes_arraylist = new ArrayList<>();

        ArrayList<String> data = new ArrayList<>();
        data.add("https://api.audiocast.example/users/playlist-episodes");
        data.add(lsDatastore.getToken());
        // Passes only endpoint and token, so this request has no id parameter.
        AppAsync playlist = new AppAsync(mContext, data);
        playlist.execute();
        playlist.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList list) {

                // Store the user playlist episode id of the given episode
                playlist_episodes_arraylist.addAll(list);
                for(int n = 0; n < playlist_episodes_arraylist.size(); n++){
                    // equals compares Integer values rather than references, so episode ids such
                    // as 1000 and 1000 match even outside the small cached Integer range.
                    if (playlist_episodes_arraylist.get(n).episodeId.equals(id)) {
                        // Saves the pair (episode id, playlist entry id) that
                        // getUserPlaylistEpisodeIdFromDB returns when the episode is later
                        // removed.
                        dbHandler.addPlaylistEpisode(playlist_episodes_arraylist.get(n).episodeId, playlist_episodes_arraylist.get(n).userPlaylistEpisodeId);
                    }
                }

            }
        });

    }

}
