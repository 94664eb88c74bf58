/*
 * Bottom sheet shown for an episode in search results. It lets the user follow or unfollow the
 * episode's show, add the episode to or remove it from their playlist, and share the show. The
 * show model, episode id and context must come through the setup method before the view is
 * created. onCreateView then binds views through getData, fills the texts and round host image,
 * and switches button labels from the local database when the user is logged in. A follow or
 * playlist click either sends a logged-out user to a web login, or starts an AppAsync request
 * whose listener updates the local database and labels, logs analytics and broadcasts the outcome
 * through SendBroadcast.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
* search episode bottom sheet
* */
public class Search_Fragment_Episodes_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Request code for the app invite started in the share branch.
     */
    private static final int REQUEST_INVITE = 305;
    private DBHandler dbHandler;
    private Context mContext;
    private View rootView;

    private ImageView hostImage;

    private Button follow;
    private TextView hostName, ministryTitle, playlist;

    private AppEventsLogger facebooklogger;
    /**
     * Reused for every Facebook event; each use clears it first so keys from an earlier event are
     * not sent again.
     */
    private Bundle facebookBundle = new Bundle();

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Same reuse pattern as facebookBundle, for Firebase events.
     */
    private Bundle analyticsBundle = new Bundle();

    private Model_ShowIndividual model;
    private Integer mEpisodeId;

    private LSDatastore lsDatastore;

    /**
     * It has a void return type, so it is an ordinary method rather than a constructor. It must be
     * called on the instance before onCreateView, otherwise model stays null and the sheet
     * dismisses itself without a view. The context stored here is the one SendBroadcast and the
     * login URL formatting use.
     */
    public void Search_Fragment_Episodes_BottomSheet(Context context, Model_ShowIndividual showIndividual, Integer episodeId){
        model = showIndividual;
        mEpisodeId = episodeId;
        mContext =context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a model every later step would dereference null, so the sheet closes and returns
        // no view.
        if (model == null) { dismiss(); return null; }
        facebooklogger = AppEventsLogger.newLogger(getActivity());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.search_fragment_episodes_bottomsheet,container,false);
        lsDatastore = new LSDatastore(getActivity());

        dbHandler = new DBHandler(getActivity());

        // Must run before the texts and labels below, since it assigns the view fields they use.
        getData();
        /*
        **  Set texts
        * */
        hostName.setText(model.hostName);
        ministryTitle.setText(model.title);

        /*
        * Load host image
        * */
        Picasso.with(getActivity()).load(model.imageUrl).transform(new CircleTransform()).into(hostImage);

        // Labels change from their layout defaults only for a logged-in user whose local database
        // already records the follow; a logged-out user always sees the defaults.
        if (lsDatastore.isLoggedIn()){
            if (dbHandler.isFollowing(model.showId)) {
                follow.setText(getResources().getString(R.string.unfollow));
            }
        }

        if (lsDatastore.isLoggedIn()){
            // Same check for the episode: a local playlist record flips the label to the removal
            // text.
            if (dbHandler.isPlaylistEpisodeAdded(mEpisodeId)) {
                playlist.setText(R.string.remove_from_playlist);
            }
        }

        return rootView;
    }

    /**
     * Looks up the sheet's views in rootView, so it needs the inflated layout. It registers this
     * fragment as click handler for the follow, playlist and both share views; the share views
     * stay local because nothing else reads them.
     */
    private void getData(){
        playlist = (TextView) rootView.findViewById(R.id.playlist_add);

        hostImage = (ImageView) rootView.findViewById(R.id.follow_hostImage);
        hostName = (TextView) rootView.findViewById(R.id.follow_hostname);
        ministryTitle = (TextView) rootView.findViewById(R.id.follow_title);
        follow = (Button) rootView.findViewById(R.id.follow_button);
        TextView shareGoogle = (TextView) rootView.findViewById(R.id.share_google);
        TextView shareOther = (TextView) rootView.findViewById(R.id.share_other);
        follow.setOnClickListener(this);
        playlist.setOnClickListener(this);
        shareGoogle.setOnClickListener(this);
        shareOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For follow and playlist, the local database record decides whether the add or the remove
        // request is sent; no server query is made first.
        switch (v.getId()){
            case R.id.follow_button:{
                // If user is not login, take them to login page, on finished takes them
                // back to search
                if (!lsDatastore.isLoggedIn()){
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The login URL resource is a format string filled with the show id, e.g. show
                    // id 42 puts 42 into its placeholder. Action, ShowId and Slug go along as
                    // extras, and the result returns under LOGIN_FOLLOW_REQUEST_CODE.
                    webIntent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url),model.showId));
                    webIntent.putExtra("Action","Login and Follow");
                    webIntent.putExtra("ShowId",model.showId);
                    webIntent.putExtra("Slug",model.slug);
                    startActivityForResult(webIntent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                    /*
                    * Check if user follow the show, is so set to follow
                    * */
                } else if (!dbHandler.isFollowing(model.showId)){
                    /*
                    * User current not following show
                    * Add to server
                    * */
                    ArrayList asyncArray = new ArrayList();
                    // AppAsync receives a positional list: endpoint URL, session token, then the
                    // show id as text.
                    asyncArray.add("https://api.podcast-service.example/users/follow-show");
                    asyncArray.add(lsDatastore.getToken());
                    asyncArray.add(model.showId.toString());

                    AppAsync appAsync = new AppAsync(getActivity(),asyncArray);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList object) {
                            // The first element of the returned list selects the branch. Only
                            // these two exact strings act, so any other value leaves the database,
                            // labels and receivers untouched.
                            switch (object.get(0).toString()){
                                case "Success: " :{
                                    analyticsBundle.clear();
                                    // The analytics key joins slug and show id, e.g. slug abc and
                                    // show id 42 give the key abc-42 with value 1.
                                    analyticsBundle.putInt(model.slug + "-" + model.showId,1);
                                    mFirebaseAnalytics.logEvent("Follow",analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId,1);
                                    facebooklogger.logEvent("Follow",facebookBundle);
                                    // The local follow record is written only after the server
                                    // reports success, so the label checks in onCreateView and the
                                    // branch choice above follow the confirmed state.
                                    dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.unfollow);
                                    SendBroadcast("Display","Success");
                                }break;
                                case "Failed: Unable to complete action" :{
                                    SendBroadcast("Display","Failed");
                                }break;
                            }
                        }
                    });

                } else {
                    /*
                    * User is already following, remove from follow list
                    * Remove on server
                    * */
                    ArrayList asyncArray = new ArrayList();
                    // The URL keeps its %s placeholder here; the show id travels as the third
                    // element, as in the follow request.
                    asyncArray.add("https://api.podcast-service.example/users/follow-show/%s");
                    asyncArray.add(lsDatastore.getToken());
                    asyncArray.add(model.showId.toString());

                    AppAsync appAsync = new AppAsync(getActivity(),asyncArray);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList object) {
                            switch (object.get(0).toString()){
                                case "Success: " :{
                                    dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.follow);
                                    SendBroadcast("Display","Success");
                                }break;
                                case "Failed: Unable to complete action" :{
                                    SendBroadcast("Display","Failed");
                                }break;
                            }
                        }
                    });
                }
                // Runs right after the request is started, before its listener fires, so the sheet
                // closes whatever the outcome.
                dismiss();
            } break;

            case R.id.playlist_add:{
                /*
                * Add episode to play list
                * */

                /*
                * User is not login
                * add ep id to bundle, on finished add to play list
                * * */
                if (!lsDatastore.isLoggedIn()){
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    // This login URL is filled with the episode id rather than the show id, and
                    // EpisodeId joins the extras. It uses the same request code as the follow
                    // login.
                    webIntent.putExtra("URL", String.format(mContext.getString(R.string.login_playlist_url),mEpisodeId));
                    webIntent.putExtra("Action","Login Add to Playlist");
                    webIntent.putExtra("ShowId",model.showId);
                    webIntent.putExtra("EpisodeId",mEpisodeId);
                    webIntent.putExtra("Slug",model.slug);
                    startActivityForResult(webIntent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                } else if (!dbHandler.isPlaylistEpisodeAdded(mEpisodeId)){
                    /**
                     * Episode is not in the user's playlist yet, add it on the server
                     */
                    ArrayList asyncArray = new ArrayList();
                    asyncArray.add("https://api.podcast-service.example/users/playlist-episode");
                    asyncArray.add(lsDatastore.getToken());
                    asyncArray.add(mEpisodeId.toString());
                    // The fourth element is passed as given; only this add request carries it.
                    asyncArray.add("full");

                    AppAsync appAsync = new AppAsync(getActivity(),asyncArray);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList object) {
                            switch (object.get(0).toString()){
                                case "Success: " :{
                                    analyticsBundle.clear();
                                    analyticsBundle.putInt(model.slug + "-" + model.showId,1);
                                    mFirebaseAnalytics.logEvent("Add_To_Playlist",analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId,1);
                                    facebooklogger.logEvent("Add to Playlist",facebookBundle);
                                    // Fetches the server's playlist entry id for this episode and
                                    // stores it locally; the removal branch below sends that
                                    // stored id.
                                    getUserPlaylistEpId(mEpisodeId);
                                    // Adding an episode also records the show as followed when it
                                    // was not yet, so both labels switch; otherwise only the
                                    // playlist label changes.
                                    if (!dbHandler.isFollowing(model.showId)) {
                                        dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                        playlist.setText(R.string.remove_from_playlist);
                                        follow.setText(R.string.unfollow);
                                    } else {
                                        playlist.setText(R.string.remove_from_playlist);
                                    }
                                    SendBroadcast("Display","Success");
                                }break;
                                case "Failed: Unable to complete action" :{
                                    SendBroadcast("Display","Failed");
                                }break;
                            }
                        }
                    });
                } else {
                    /**
                     * Episode is already in the user's playlist, remove it on the server
                     */

                    ArrayList asyncArray = new ArrayList();
                    asyncArray.add("https://api.podcast-service.example/users/playlist-episode/%s");
                    asyncArray.add(lsDatastore.getToken());
                    // Removal targets the playlist entry id stored by getUserPlaylistEpId, not the
                    // episode id itself.
                    asyncArray.add(String.valueOf(dbHandler.getUserPlaylistEpisodeIdFromDB(mEpisodeId)));

                    AppAsync appAsync = new AppAsync(getActivity(),asyncArray);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList object) {
                            switch (object.get(0).toString()){
                                case "Success: " :{
                                    // The local record is deleted by episode id, the key it was
                                    // stored under.
                                    dbHandler.deletePlaylistEpisode(mEpisodeId);
                                    playlist.setText(R.string.add_to_playlist);
                                    SendBroadcast("Display","Success");
                                }break;
                                case "Failed: Unable to complete action" :{
                                    SendBroadcast("Display","Failed");
                                }break;
                            }
                        }
                    });
                }
                // As with follow, the sheet closes before the removal or add result arrives.
                dismiss();
            }break;

            // Both share views fall through to one block. They log the same Share event and build
            // the same message, then branch on the clicked id.
            case R.id.share_google:
            case R.id.share_other:{
                analyticsBundle.clear();
                analyticsBundle.putInt(model.slug + "-" + model.showId,1);
                mFirebaseAnalytics.logEvent("Share",analyticsBundle);
                facebookBundle.clear();
                facebookBundle.putInt(model.slug + "-" + model.showId,1);
                facebooklogger.logEvent("Share",facebookBundle);
                // The invitation message format takes the host name, then the show title, in that
                // order.
                String message = String.format(getString(R.string.show_invitation_message), model.hostName, model.title);
                if (v.getId() == R.id.share_google) {
                    // The show model holds no page URL, so the invitation carries the message and image only.
                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(message)
                            .setCustomImage(Uri.parse(model.imageUrl))
                            .setCallToActionText("Open")
                            .build();
                    // From the hosting activity, whose onActivityResult takes the invitation's result (305).
                    getActivity().startActivityForResult(intent, REQUEST_INVITE);
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + model.title);
                    // Html.fromHtml drops the tags, so the package name appended after the closing
                    // anchor tag runs straight on from id=. For example, package com.example.app
                    // ends the text with details?id=com.example.app.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message + "<p><b>Download the app from the Google PlayStore:</b></p>"
                            + "<a>http://play.google.com/store/apps/details?id=</a>" + getActivity().getApplicationContext().getPackageName()));
                    // The chooser lets the user pick any app that accepts plain text.
                    getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
                dismiss();
            }break;
        }

    }

    /**
     * Sends a broadcast with action "com.ixdenia.bottomsheet". Receivers must match this
     * action and both extra keys. Callers in this class always pass "Display" with "Success" or
     * "Failed".
     */
    private void SendBroadcast(String action, String result){
        // Sent through mContext, the context given to the setup method, which stays set after the
        // sheet has closed.
        Intent sendAction = new Intent();
        sendAction.setAction("com.ixdenia.bottomsheet");
        sendAction.putExtra("Bottom Sheet Action",action);
        sendAction.putExtra("Bottom Sheet Result",result);
        mContext.sendBroadcast(sendAction);
    }

    /**
     * Fetches the user's playlist episodes and stores the playlist entry id of the given episode locally.
     * It runs after the sheet is dismissed, so it uses mContext rather than getActivity().
     */
    private void getUserPlaylistEpId(final Integer id){
        // Holds the returned list so each element can be cast to Model_Playlist_ListEpisodes.
        final ArrayList<Object> playlist_episodes_arraylist = new ArrayList<Object>();

        ArrayList asyncArray = new ArrayList();
        asyncArray.add("https://api.podcast-service.example/users/playlist-episodes");
        // Only URL and token are sent: the whole playlist is fetched and filtered here.
        asyncArray.add(lsDatastore.getToken());

        AppAsync appAsync = new AppAsync(mContext,asyncArray);
        appAsync.execute(); //execute async
        appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList object) {
                playlist_episodes_arraylist.addAll(object);
                for (int i=0; i<playlist_episodes_arraylist.size();i++){
                    // Integer.equals compares values, so every entry whose episode id matches is
                    // stored with its playlist entry id; when none matches, nothing is stored.
                    if (((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).episodeId.equals(id)){
                        dbHandler.addPlaylistEpisode(((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).episodeId,
                                ((Model_Playlist_ListEpisodes) playlist_episodes_arraylist.get(i)).userPlaylistEpisodeId);
                    }
                }
            }
        });
    }


}
