/*
 * Shows one ministry's host picture, host name and title in a bottom sheet with a single button
 * that follows or unfollows the show. The caller creates the sheet, passes the model and a Context
 * through the void setup method, then shows it. onCreateView binds the views and picks the button
 * label from the local followed-shows database. A tap either opens a web login-and-follow page for
 * signed-out users or fires an AppAsync request, and the sheet is dismissed at once. When the
 * request returns, its callback updates the local database and the button, logs analytics on a
 * follow, and reports success or failure by broadcast.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.ixdenia.android.model.Model_AllMinistries;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AllMinistries_Fragment_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Derived from the image URL in onCreateView and read by the login intent and the analytics
     * key; it may be null.
     */
    private String slug;
    private Model_AllMinistries model;
    private View rootView;
    private DBHandler dbHandler;
    private ImageView hostImage;
    private Button follow;
    private Context mContext;
    private TextView hostName;
    private TextView ministryTitle;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    /**
     * Reused for every follow event; each bundle is cleared before its single key is put.
     */
    private Bundle facebookBundle = new Bundle(), analyticsBundle = new Bundle();


    private LSDatastore lsDatastore;

    public AllMinistries_Fragment_BottomSheet(){
    }

    /**
     * A void method, not a constructor. It must be called after construction and before the sheet
     * builds its view, because onCreateView reads model and onClick sends broadcasts through
     * mContext. A sheet the system recreates without it dismisses itself.
     */
    public void AllMinistries_Fragment_BottomSheet(Model_AllMinistries model, Context mContext) {
        this.model = model;
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Checked first because every later line reads model fields.
        if (model == null) { dismiss(); return null; }
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.allministries_fragment_bottomsheet, container, false);
        lsDatastore = new LSDatastore(getActivity());
        dbHandler = new DBHandler(getActivity());
        // Must run right after inflation: it finds the views that the next lines fill and attaches
        // the click listener.
        getData();

        hostName.setText(model.hostName);
        ministryTitle.setText(model.title);
        Picasso.with(getActivity()).load(model.imageUrl).transform(new CircleTransform()).into(hostImage);
        // Signed-out users keep the label from the layout; for them the button leads to the login
        // page in onClick.
        if(lsDatastore.isLoggedIn()){
            if(dbHandler.isFollowing(model.showId)){
                follow.setText(getResources().getString(R.string.unfollow));
            }else{
                follow.setText(getResources().getString(R.string.follow));
            }
        }

        // The slug is the second-to-last path segment of the image URL. For example,
        // ".../grace-hour/cover.jpg" gives "grace-hour". A URL with fewer than two segments gives
        // no slug.
        List pathSegments = Uri.parse(model.imageUrl).getPathSegments();
        slug = pathSegments.size() < 2 ? null : (String) pathSegments.get(pathSegments.size()-2);

        return rootView;
    }

    /**
     * Loads no data: it only looks up the four views in rootView and makes this sheet the button's
     * click handler.
     */
    private void getData(){
        hostImage = (ImageView) rootView.findViewById(R.id.follow_hostImage);
        hostName = (TextView) rootView.findViewById(R.id.follow_hostname);
        ministryTitle = (TextView) rootView.findViewById(R.id.follow_title);
        follow = (Button) rootView.findViewById(R.id.follow_button);
        follow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.follow_button) {

            // Signed out: opens the web login page built by formatting login_follow_url with the
            // show id, and passes id and slug along; the activity result carries
            // LOGIN_FOLLOW_REQUEST_CODE.
            if (!lsDatastore.isLoggedIn()) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url), model.showId));
                intent.putExtra("Action", "Login and Follow");
                intent.putExtra("ShowId", model.showId);
                intent.putExtra("Slug", slug);
                startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
            }else{
                // The local database, not the server, decides whether this tap follows or
                // unfollows.
                if(!dbHandler.isFollowing(model.showId)) {
                    //Follow Show
                    ArrayList<String> endpoint_api_follow = new ArrayList<>();
                    // AppAsync receives the endpoint, the user's token and the show id, in that
                    // order.
                    endpoint_api_follow.add("https://api.showfeed.example/users/follow-show");
                    endpoint_api_follow.add(lsDatastore.getToken());
                    endpoint_api_follow.add(model.showId.toString());

                    AppAsync appAsync = new AppAsync(getActivity(), endpoint_api_follow);
                    appAsync.execute();

                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList endpoint_current_livedata) {
                            // The first element of the returned list carries the status string;
                            // any status other than these two cases changes nothing and sends no
                            // broadcast.
                            switch (endpoint_current_livedata.get(0).toString()) {
                                case "Success: ":
                                    analyticsBundle.clear();
                                    // The event key joins slug and show id: slug "grace-hour" and
                                    // show 42 give "grace-hour-42", and a null slug gives
                                    // "null-42".
                                    analyticsBundle.putInt(slug+"-"+model.showId, 1);
                                    mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(slug+"-"+model.showId, 1);
                                    facebooklogger.logEvent("Follow", facebookBundle);

                                    // The show is stored locally only after the server confirms,
                                    // so the next sheet for it offers unfollow.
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
                }else{
                    //UnFollow Show
                    ArrayList<String> endpoint_api_unfollow = new ArrayList<>();
                    endpoint_api_unfollow.add("https://api.showfeed.example/users/follow-show/%s");
                    endpoint_api_unfollow.add(lsDatastore.getToken());
                    endpoint_api_unfollow.add(model.showId.toString());

                    AppAsync appAsync = new AppAsync(getActivity(), endpoint_api_unfollow);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList endpoint_current_livedata) {
                            String response = endpoint_current_livedata.get(0).toString();
                            switch (response) {
                                case "Success: ":
                                    // Removing the row makes isFollowing false, so the next sheet
                                    // for this show offers follow again.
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
            // Runs for every tap on the button, right after the request or login page starts; the
            // request callbacks complete after the sheet has closed.
            dismiss();
        }


    }

    /**
     * Sends the outcome as a broadcast with action com.ixdenia.bottomsheet through the Context
     * from the setup method; key and value go under the extras "Bottom Sheet Action" and "Bottom
     * Sheet Result", for example "Display" and "Success".
     */
    private void SendBroadcast(String key, String value){

        Intent intent = new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action", key);
        intent.putExtra("Bottom Sheet Result", value);
        mContext.sendBroadcast(intent);
    }
}
