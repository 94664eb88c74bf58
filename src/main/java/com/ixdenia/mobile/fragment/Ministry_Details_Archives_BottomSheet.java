/*
 * Shows a bottom sheet for one show and one of its episodes, where the user can follow or unfollow
 * the show and add the episode to or remove it from their playlist. The public setter supplies the
 * models and context. onCreateView builds the views from them and picks the button labels from the
 * login state and the local database. onClick sends logged-out users to a login web page.
 * Otherwise it starts an AppAsync request whose listener, on a success reply, updates the local
 * database, labels and analytics and reports the outcome through SendBroadcast. The sheet
 * dismisses itself right after starting each request, so the listeners may run once it has closed.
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
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_ShowIndividual_Episodes;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Class is used to display the Follow/Playlist floating bottom sheet
 */
public class Ministry_Details_Archives_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * These view fields are assigned by getData from the inflated layout. The follow and playlist
     * labels are also rewritten by the request listeners after a success reply.
     */
    private TextView followText, hostName, ministryTitle, playlist;
    private ImageView hostImage;
    private Button follow;
    private View rootView;
    /**
     * Both models are set only through the setter method below; a null model makes onCreateView
     * dismiss the sheet.
     */
    private Model_ShowIndividual model;
    private Model_ShowIndividual_Episodes episode_model;
    private LSDatastore lsDatastore;
    private DBHandler dbHandler;
    private AppEventsLogger facebooklogger;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These bundles are shared by all success paths. Each path clears them before putting its one
     * key, so keys from an earlier event never ride along. For example, slug "grace" and showId 12
     * give the key "grace-12" with value 1.
     */
    private Bundle facebookBundle = new Bundle(),analyticsBundle = new Bundle();
    /**
     * Broadcasts and the playlist id lookup use this context instead of getActivity(), because
     * they can run after the sheet is dismissed.
     */
    private Context mContext;

    /**
     * Sets the show, the episode and the context used by the bottom sheet
     */
    public void Ministry_Details_Archives_BottomSheet(Model_ShowIndividual model, Model_ShowIndividual_Episodes episode_model, Context mContext)
    {
        // This must be called before the sheet is shown. onCreateView and onClick read model,
        // episode_model and mContext, and SendBroadcast sends through mContext. A sheet the system
        // recreates without it dismisses itself.
        this.model = model;
        this.episode_model = episode_model;
        this.mContext = mContext;
    }

    /**
     * OncreateView inflates the layout, get the data, and sets the views
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (model == null) { dismiss(); return null; }
        rootView = inflater.inflate(R.layout.ministry_fragment_archives_bottomsheet, container, false);

        // The preference store, database helper and both analytics loggers are built from the
        // hosting activity each time the view is created.
        lsDatastore = new LSDatastore(getActivity());
        dbHandler = new DBHandler(getActivity());
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // getData must run before the setText calls below, because it assigns the view fields and
        // attaches the click listener; without it those fields would still be null here.
        getData();

        // The prompt resource is a format string, and the show title is substituted into it.
        followText.setText(String.format(getResources().getString(R.string.follow_message_prompt), model.title));
        hostName.setText(model.hostName);
        ministryTitle.setText(model.title);

        // Picasso loads the host image asynchronously and crops it to a circle through
        // CircleTransform before setting it on the view.
        Picasso.with(getActivity())
                .load(model.imageUrl)
                .transform(new CircleTransform())
                .into(hostImage);


        // The labels keep their layout defaults unless the user is logged in and the local
        // database records the follow, so a logged-out user always sees the default text.
        if(lsDatastore.isLoggedIn() && dbHandler.isFollowing(model.showId))
        {
            follow.setText(getResources().getString(R.string.unfollow));
        }

        // The playlist label uses the same rule, keyed by the episode id instead of the show id.
        if(lsDatastore.isLoggedIn() && dbHandler.isPlaylistEpisodeAdded(episode_model.episodeId))
        {
            playlist.setText(R.string.remove_from_playlist);
        }

        return rootView;
    }

    private void getData()
    {
        playlist = rootView.findViewById(R.id.playlist_add);
        followText = rootView.findViewById(R.id.follow_text);
        hostImage = rootView.findViewById(R.id.follow_hostImage);
        hostName = rootView.findViewById(R.id.follow_hostname);
        ministryTitle = rootView.findViewById(R.id.follow_title);
        follow = rootView.findViewById(R.id.follow_button);

        follow.setOnClickListener(this);
        playlist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the follow button and the playlist button get this listener, so any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.follow_button)
        {
                // A logged-out user is sent to the login page, formatted with the show id. The
                // extras tell the result handler which action to finish and for which show,
                // episode and slug.
                if(!lsDatastore.isLoggedIn())
                {
                    Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                    myIntent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url),model.showId));
                    myIntent.putExtra("Action","Login Follow and Reload");
                    myIntent.putExtra("ShowId", model.showId);
                    myIntent.putExtra("EpisodeId", episode_model.episodeId);
                    myIntent.putExtra("Slug",model.slug);
                    startActivityForResult(myIntent, Constants.LOGIN_FOLLOW_AND_RELOAD_REQUEST_CODE);
                }
                else if(!dbHandler.isFollowing(model.showId))
                {
                    // The follow request is built as endpoint, user token and show id, in that
                    // order, for AppAsync to consume.
                    final ArrayList<String> endpointdata = new ArrayList<>();

                    endpointdata.add("https://api.podcasts.example/users/follow-show");
                    endpointdata.add(lsDatastore.getToken());
                    endpointdata.add(model.showId.toString());

                    AppAsync async = new AppAsync(getActivity(), endpointdata);
                    async.execute();

                    async.setListener(new AppAsync.AppAsyncTaskListener()
                    {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList list)
                        {
                            // Only the first list element is read, as a status string. A reply
                            // matching neither case falls through the switch and changes nothing.
                            String response = list.get(0).toString();

                            switch(response)
                            {
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display","Failed",null,null,null);
                                    break;
                                case "Success: ":
                                    // Analytics events are logged only after the server confirms
                                    // the follow.
                                    analyticsBundle.clear();
                                    analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                                    mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                                    facebooklogger.logEvent("Follow", facebookBundle);
                                    // The local follow record is written only on success, so
                                    // isFollowing follows the server's answer rather than the tap.
                                    dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.unfollow);
                                    // This broadcast carries the show and episode ids, so
                                    // receivers can reload the archive view for this episode.
                                    SendBroadcast("Reload To Archive", "Success", "Ministry Fragment", model.showId, episode_model.episodeId);
                                    break;
                            }
                        }
                    });

                }
                else
                {
                    // The unfollow endpoint ends in a %s placeholder, and the show id follows the
                    // token in the list.
                    final ArrayList<String> endpointdata = new ArrayList<>();

                    endpointdata.add("https://api.podcasts.example/users/follow-show/%s");
                    endpointdata.add(lsDatastore.getToken());
                    endpointdata.add(model.showId.toString());

                    AppAsync async = new AppAsync(getActivity(), endpointdata);
                    async.execute();

                    async.setListener(new AppAsync.AppAsyncTaskListener()
                    {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList list)
                        {
                            String response = list.get(0).toString();

                            switch(response)
                            {
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display","Failed",null,null,null);
                                    break;
                                case "Success: ":
                                    dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.follow);
                                    // Unlike the follow path, the unfollow reload broadcast
                                    // carries no ids.
                                    SendBroadcast("Reload","Success","Ministry Fragment",null,null);
                                    break;
                            }
                        }
                    });
                }
                // The sheet closes on every follow tap, whether it started a login or a request.
                // Results surface only through broadcasts and the later label updates.
                dismiss();
        }
        else if (id == R.id.playlist_add)
        {

                // Logged-out users get the playlist login page, formatted with the episode id and
                // started with LOGIN_FOLLOW_REQUEST_CODE.
                if(!lsDatastore.isLoggedIn())
                {
                    Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                    myIntent.putExtra("URL", String.format(mContext.getString(R.string.login_playlist_url),episode_model.episodeId));
                    myIntent.putExtra("Action","Login Add to Playlist");
                    myIntent.putExtra("ShowId", model.showId);
                    myIntent.putExtra("EpisodeId", episode_model.episodeId);
                    myIntent.putExtra("Slug",model.slug);
                    startActivityForResult(myIntent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                }
                else if(!dbHandler.isPlaylistEpisodeAdded(episode_model.episodeId))
                {
                    // The add request holds four elements: endpoint, token, episode id and the
                    // literal "full".
                    final ArrayList<String> endpointdata = new ArrayList<>();

                    endpointdata.add("https://api.podcasts.example/users/playlist-episode");
                    endpointdata.add(lsDatastore.getToken());
                    endpointdata.add(episode_model.episodeId.toString());
                    endpointdata.add("full");

                    AppAsync async = new AppAsync(getActivity(), endpointdata);
                    async.execute();

                    async.setListener(new AppAsync.AppAsyncTaskListener()
                    {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList list)
                        {
                            String response = list.get(0).toString();

                            switch(response)
                            {
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display","Failed",null,null,null);
                                    break;
                                case "Success: ":
                                    analyticsBundle.clear();
                                    analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                                    mFirebaseAnalytics.logEvent("Add_To_Playlist", analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                                    facebooklogger.logEvent("Add to Playlist", facebookBundle);
                                    // The user-playlist entry id is not read from this reply.
                                    // getUserPlaylistEpId fetches the playlist and stores it, and
                                    // the remove path below needs that stored id.
                                    getUserPlaylistEpId(episode_model.episodeId);
                                    // Adding an episode also records the show as followed locally
                                    // when it is not yet, so both labels change. Otherwise only
                                    // the playlist label changes.
                                    if(!dbHandler.isFollowing(model.showId))
                                    {
                                        dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                        Ministry_Details_Archives_BottomSheet.this.playlist.setText(R.string.remove_from_playlist);
                                        follow.setText(R.string.unfollow);
                                    }
                                    else
                                        Ministry_Details_Archives_BottomSheet.this.playlist.setText(R.string.remove_from_playlist);

                                    SendBroadcast("Reload","Success","Ministry Fragment",model.showId,episode_model.episodeId);
                                    break;
                            }
                        }
                    });
                }
                else
                {
                    // Removal addresses the stored user-playlist entry id, not the episode id. It
                    // depends on getUserPlaylistEpId having saved that id when the episode was
                    // added.
                    final ArrayList<String> endpointdata = new ArrayList<>();

                    endpointdata.add("https://api.podcasts.example/users/playlist-episode/%s");
                    endpointdata.add(lsDatastore.getToken());
                    endpointdata.add(String.valueOf(dbHandler.getUserPlaylistEpisodeIdFromDB(episode_model.episodeId)));

                    AppAsync async = new AppAsync(getActivity(), endpointdata);
                    async.execute();

                    async.setListener(new AppAsync.AppAsyncTaskListener()
                    {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList list)
                        {
                            switch(list.get(0).toString())
                            {
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display","Failed",null,null,null);
                                    break;
                                case "Success: ":
                                    // This deletes the local playlist record that the add path
                                    // stored for this episode.
                                    dbHandler.deletePlaylistEpisode(episode_model.episodeId);
                                    playlist.setText(R.string.add_to_playlist);

                                    // Removal only asks receivers to show the result; it sends no
                                    // reload and no ids.
                                    SendBroadcast("Display","Success",null,null,null);
                                    break;
                            }
                        }
                    });
                }
                dismiss();
        }
    }

    /**
     * Fetches the user's whole playlist and stores the (episodeId, userPlaylistEpisodeId) pair for
     * each entry whose episodeId equals epId. If no entry matches, nothing is stored. It runs after
     * the sheet is dismissed, so it uses mContext rather than getActivity().
     */
    private void getUserPlaylistEpId(Integer epId)
    {
        // This request carries only the endpoint and the token, with no episode filter, so the
        // match is made locally below.
        final ArrayList<String> endpointdata = new ArrayList<>();
        final ArrayList<Model_Playlist_ListEpisodes> playlist_episodes_arraylist = new ArrayList<>();
        endpointdata.add("https://api.podcasts.example/users/playlist-episodes");
        endpointdata.add(lsDatastore.getToken());

        AppAsync async = new AppAsync(mContext, endpointdata);
        async.execute();
        async.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList list) {
                // The unchecked cast expects the list to hold Model_Playlist_ListEpisodes; any
                // other element type throws when the loop reads episodeId.
                playlist_episodes_arraylist.addAll((ArrayList<Model_Playlist_ListEpisodes>) list);

                // The scan is linear, and equals compares Integer values, so every matching entry
                // is stored, duplicates included.
                for(int i=0;i<playlist_episodes_arraylist.size();++i)
                    if (playlist_episodes_arraylist.get(i).episodeId.equals(epId))
                        dbHandler.addPlaylistEpisode(playlist_episodes_arraylist.get(i).episodeId, playlist_episodes_arraylist.get(i).userPlaylistEpisodeId);
            }
        });
    }

    /**
     * Receivers filter on this action string and read the extras by these keys. Null ids or tag
     * are put as null extras, as the failure and unfollow calls do.
     */
    private void SendBroadcast(String action, String result, String fragmentTag, Integer showId, Integer episodeId)
    {
        // Broadcast the bottom sheet result
        Intent intent = new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action", action);
        intent.putExtra("Bottom Sheet Result", result);
        intent.putExtra("Bottom Sheet Fragment Tag", fragmentTag);
        intent.putExtra("Bottom Sheet Fragment ShowId", showId);
        intent.putExtra("Bottom Sheet Fragment EpisodeId", episodeId);
        // Sending through mContext still works after the fragment has been dismissed and detached.
        mContext.sendBroadcast(intent);
    }
}
