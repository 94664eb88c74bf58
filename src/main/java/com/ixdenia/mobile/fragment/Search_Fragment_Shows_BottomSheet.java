/*
 * Bottom sheet for a show in search results that lets the user follow or unfollow it. The show
 * arrives either through the void setup method or through newInstance, which serializes it into
 * the arguments that onCreate reads back. onCreate also falls back to the host activity as
 * context. onCreateView binds the views through getData, fills the host name, title and round
 * image, and switches the follow label from the local database for a logged-in user. A click sends
 * a logged-out user to a web login, or starts an AppAsync follow or unfollow request whose
 * listener updates the local record and label, logs analytics and broadcasts the outcome.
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
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Search_Fragment_Shows_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private DBHandler dbHandler;
    private Context mContext;
    private View rootView;

    private ImageView hostImage;
    private Button follow;
    private TextView hostName, ministryTitle;

    private AppEventsLogger facebooklogger;
    /**
     * Reused for each Facebook event and cleared before each use; analyticsBundle below follows
     * the same pattern for Firebase.
     */
    private Bundle facebookBundle = new Bundle();

    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle analyticsBundle = new Bundle();

    private Model_ShowIndividual model;
    private LSDatastore lsDatastore;

    /**
     * Ordinary void method rather than a constructor. When used instead of newInstance, it must
     * run before onCreateView. Its context is kept, because onCreate only fills mContext when it
     * is null.
     */
    public void Search_Fragment_Shows_BottomSheet(Context context,Model_ShowIndividual showIndividual){
        model = showIndividual;
        mContext =context;
    }

    /**
     * Stores the model under the key SearchShows_Array, the same key onCreate reads back.
     */
    public static Search_Fragment_Shows_BottomSheet newInstance(Model_ShowIndividual model){
        Search_Fragment_Shows_BottomSheet fragment = new Search_Fragment_Shows_BottomSheet();

        Bundle args = new Bundle();
        args.putSerializable("SearchShows_Array",model);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A sheet that got no model by either route closes and returns no view.
        if (model == null) { dismiss(); return null; }
        facebooklogger = AppEventsLogger.newLogger(getActivity());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.search_fragment_shows_bottomsheet,container,false);
        lsDatastore = new LSDatastore(getActivity());

        dbHandler = new DBHandler(getActivity());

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

        // The label changes from its default only for a logged-in user whose local database
        // records the follow.
        if (lsDatastore.isLoggedIn()){
            if (dbHandler.isFollowing(model.showId)) {
                follow.setText(getResources().getString(R.string.unfollow));
            }
        }

        return rootView;
    }

    /**
     * Needs the inflated rootView. Only the follow button gets a click listener, so onClick
     * handles just that id.
     */
    private void getData(){
        hostImage = (ImageView) rootView.findViewById(R.id.hostImage);
        hostName = (TextView) rootView.findViewById(R.id.hostname);
        ministryTitle = (TextView) rootView.findViewById(R.id.title);
        follow = (Button) rootView.findViewById(R.id.follow_button);

        follow.setOnClickListener(this);
    }

    /**
     * Runs before onCreateView, so a model passed through newInstance is in place before the texts
     * are set. Without arguments, model keeps its current value. A sheet made by newInstance takes
     * its context from the host.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) mContext = getActivity();
        if (getArguments() != null){
            try {
                // A failed cast or read is printed and leaves model as it was; a missing key
                // yields null. onCreateView then checks for null.
                model = (Model_ShowIndividual) getArguments().getSerializable("SearchShows_Array");

            }catch (Exception e){e.printStackTrace();} //end catch
        } //end if
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Login state and the local follow record pick one of three outcomes: web login,
            // follow request, or unfollow request.
            case R.id.follow_button:{
                // If user is not login, take them to login page, on finished takes them
                // back to search
                if (!lsDatastore.isLoggedIn()){
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The login URL format is filled with the show id. Action, ShowId and Slug go
                    // as extras, and the result returns under LOGIN_FOLLOW_REQUEST_CODE.
                    webIntent.putExtra("URL", String.format( mContext.getString(R.string.login_follow_url), model.showId));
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
                    // Positional list for AppAsync: endpoint, session token, then the show id as
                    // text.
                    asyncArray.add("https://api.podcast-service.example/users/follow-show");
                    asyncArray.add(lsDatastore.getToken());
                    asyncArray.add(model.showId.toString());

                    AppAsync appAsync = new AppAsync(getActivity(),asyncArray);
                    appAsync.execute();
                    appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList object) {
                            // Only the two exact strings act; any other first element changes
                            // nothing and broadcasts nothing.
                            switch (object.get(0).toString()){
                                case "Success: " :{
                                    analyticsBundle.clear();
                                    // Key joins slug and show id, e.g. slug abc and show id 42
                                    // give abc-42 with value 1.
                                    analyticsBundle.putInt(model.slug + "-" + model.showId,1);
                                    mFirebaseAnalytics.logEvent("Follow",analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId,1);
                                    facebooklogger.logEvent("Follow",facebookBundle);
                                    // The local follow record is written only after server
                                    // success, so the next sheet opened reads the confirmed state.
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
                    // The URL keeps its %s placeholder; the show id comes as the third element.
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

                // Runs right after the request starts, before its listener fires, so the sheet
                // closes whatever the outcome.
                dismiss();
            } break;


        }

    }

    /**
     * Broadcasts action com.ixdenia.bottomsheet with the two Bottom Sheet extras, matching the
     * episode sheet. It is sent through mContext, which onCreate sets from the host when the setup
     * method did not.
     */
    private void SendBroadcast(String action, String result){
        Intent sendAction = new Intent();
        sendAction.setAction("com.ixdenia.bottomsheet");
        sendAction.putExtra("Bottom Sheet Action",action);
        sendAction.putExtra("Bottom Sheet Result",result);
        mContext.sendBroadcast(sendAction);
    }

}
