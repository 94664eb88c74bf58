/*
 * Shows a bottom sheet for one show, with its host image, host name and title, and buttons to
 * donate, follow or unfollow, and share. The caller must hand in the show model and a context
 * through the same-named setup method before the sheet is shown. onCreateView binds the views and
 * picks the follow label from login state and the local followed-shows table. onClick logs
 * analytics where its branch does so, starts the matching activity or background request, and
 * dismisses the sheet. Follow and unfollow results arrive later through AppAsync listeners, which
 * update the local table and the button and report through SendBroadcast.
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
import com.ixdenia.android.model.Model_Shows;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Home_Fragment_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    private Model_Shows model;
    /**
     * The hosting activity's startActivityForResult receives this request code, so the invite
     * result goes to that activity rather than to this fragment.
     */
    private static final int REQUEST_INVITE = 305;
    private TextView hostName, ministryTitle;
    private Button follow;
    private DBHandler dbHandler;
    private ImageView hostImage;
    private LSDatastore lsDatastore;
    private View rootView;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both event bundles are reused across clicks, so each branch clears them before adding its
     * keys, keeping values from an earlier event out of the next one.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();
    private AppEventsLogger facebooklogger;


    /**
     * This is a plain method, not a constructor, so callers must invoke it after instantiating the
     * sheet. onCreateView reads model, and mContext is used for the login URL and SendBroadcast.
     * A sheet the system recreates without it dismisses itself.
     */
    public void Home_Fragment_BottomSheet(Model_Shows model, Context context){
        this.model = model;
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning early means no layout is inflated, so getData and the setText calls below,
        // which read model fields, never run.
        if (model == null) { dismiss(); return null; }

        //Facebook Analytics
        facebooklogger = AppEventsLogger.newLogger(getActivity());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.home_fragment_bottomsheet, container, false);
        lsDatastore = new LSDatastore(getActivity());
        dbHandler = new DBHandler(getActivity());

        // getData must run before the setText calls, because it is what assigns hostName,
        // ministryTitle, hostImage and follow from rootView.
        getData();
        hostName.setText(model.hostName);
        ministryTitle.setText(model.title);
        Picasso.with(getActivity())
                .load(model.imageUrl)
                .transform(new CircleTransform())
                .into(hostImage);

        // A logged-out user sees whatever label the layout gives the button; the label is chosen
        // only for a logged-in user, by whether the local table holds this showId.
        if(lsDatastore.isLoggedIn()){
            if(dbHandler.isFollowing(model.showId)){
                follow.setText(getResources().getString(R.string.unfollow));
            }else{
                follow.setText(getResources().getString(R.string.follow));
            }
        }

        return rootView;
    }

    /**
     * Finds views by id on rootView, so it can only run after inflation. It routes clicks on the
     * follow button and the three text links to this fragment's onClick.
     */
    private void getData() {
        hostImage = rootView.findViewById(R.id.follow_hostImage);
        hostName = rootView.findViewById(R.id.follow_hostname);
        ministryTitle = rootView.findViewById(R.id.follow_title);
        follow = rootView.findViewById(R.id.follow_button);

        TextView shareByDonate = rootView.findViewById(R.id.donate),
                shareByGoogle = rootView.findViewById(R.id.share_google),
                shareByOther = rootView.findViewById(R.id.share_other);

        follow.setOnClickListener(this);
        shareByDonate.setOnClickListener(this);
        shareByGoogle.setOnClickListener(this);
        shareByOther.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // Only the four ids registered in getData reach this switch; any other id matches no case
        // and does nothing.
        switch(v.getId()){
            case R.id.donate:
                analyticsBundle.clear();
                // The key joins slug and showId with a hyphen, so slug "talk" with id 42 gives the
                // key "talk-42" with value 1, logged beside the donate URL.
                analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                analyticsBundle.putString("donate_url", model.donateUrl);
                mFirebaseAnalytics.logEvent("Donate", analyticsBundle);

                facebookBundle.clear();
                facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                facebookBundle.putString("donate_url", model.donateUrl);
                facebooklogger.logEvent("Donate", facebookBundle);
                Intent donate_intent = new Intent(getContext(), WebViewActivity.class);
                // WebViewActivity takes the page to load from the "URL" extra; the follow branch
                // uses the same key for the login page.
                donate_intent.putExtra("URL", model.donateUrl);
                donate_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(donate_intent);
                dismiss();
                break;

            case R.id.follow_button:
                // A logged-out user gets the login page with the action label, showId and slug as
                // extras. Because the fragment itself calls startActivityForResult, the result is
                // routed back through this fragment.
                if (!lsDatastore.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url), model.showId));
                    intent.putExtra("Action", "Login and Follow");
                    intent.putExtra("ShowId", model.showId);
                    intent.putExtra("Slug", model.slug);
                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                } else if (!dbHandler.isFollowing(model.showId)) {
                    // The request list is ordered: endpoint first, then the session token, then
                    // the showId as text.
                    ArrayList<String> endpoints = new ArrayList<>();
                    endpoints.add("https://api.showcast.example/users/follow-show");
                    endpoints.add(lsDatastore.getToken());
                    endpoints.add(model.showId.toString());
                    AppAsync async = new AppAsync(getActivity(), endpoints);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            // Only the first element of data is read, as a status string. Any
                            // value other than these two exact strings leaves the table, button
                            // and broadcast untouched.
                            switch (data.get(0).toString()){
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display", "Failed");
                                    break;
                                case "Success: ":
                                    // The follow event is logged only after the request reports
                                    // success; then the show is added to the local followed-shows
                                    // table before the label flips and a Success broadcast goes
                                    // out.
                                    analyticsBundle.clear();
                                    analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                                    mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                    facebookBundle.clear();
                                    facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                                    facebooklogger.logEvent("Follow", facebookBundle);

                                    Model_UserFollowedShows showModel = new Model_UserFollowedShows(model.showId);
                                    dbHandler.addShow(showModel);
                                    follow.setText(R.string.unfollow);
                                    SendBroadcast("Display", "Success");
                                    break;
                            }
                        }
                    });
                } else {
                    follow.setText(R.string.unfollow);
                    // Same endpoint, token, showId order as the follow branch; on "Success: " the
                    // callback deletes the show from the local table and sets the label back to
                    // follow.
                    ArrayList<String> endpoints = new ArrayList<>();
                    endpoints.add("https://api.showcast.example/users/follow-show/%s");
                    endpoints.add(lsDatastore.getToken());
                    endpoints.add(model.showId.toString());
                    AppAsync asyncTask = new AppAsync(getActivity(), endpoints);
                    asyncTask.execute();
                    asyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            switch (data.get(0).toString()){
                                case "Failed: Unable to complete action":
                                    SendBroadcast("Display", "Failed");
                                    break;
                                case "Success: ":
                                    dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.follow);
                                    SendBroadcast("Display", "Success");
                                    break;
                            }
                        }
                    });
                }

                // All three follow paths reach this dismiss right after starting their login page
                // or request, so the async callbacks run later and report through the broadcast.
                dismiss();
                break;
            case R.id.share_google:
                // Data to be passed to Analytics
                analyticsBundle.clear();
                analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                mFirebaseAnalytics.logEvent("Share", analyticsBundle);
                facebookBundle.clear();
                facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                facebooklogger.logEvent("Share", facebookBundle);


                // The invite message fills the invitation format with host name, then title,
                // deep-links to the show URL and shows the show image.
                Intent intent = new AppInviteInvitation
                        .IntentBuilder(getActivity().getString(R.string.invitation_title))
                        .setMessage(String.format(getActivity().getString(R.string.show_invitation_message), model.hostName, model.title))
                        .setDeepLink(Uri.parse(model.url))
                        .setCustomImage(Uri.parse(model.imageUrl))
                        .setCallToActionText("Open")
                        .build();
                getActivity().startActivityForResult(intent, REQUEST_INVITE);
                dismiss();
                break;
            case R.id.share_other:

                // Data to be passed to Analytics
                analyticsBundle.clear();
                analyticsBundle.putInt(model.slug + "-" + model.showId, 1);
                mFirebaseAnalytics.logEvent("Share", analyticsBundle);

                facebookBundle.clear();
                facebookBundle.putInt(model.slug + "-" + model.showId, 1);
                facebooklogger.logEvent("Share", facebookBundle);


                Intent sendIntent;
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "LightSource: " + model.latestEpisodeTitle);
                // The text is assembled as HTML and passed through Html.fromHtml, so the paragraph
                // markup becomes breaks in styled text. The package name follows the store link
                // text as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(String.format(getActivity().getString(R.string.show_invitation_message), model.hostName, model.title) + "<p><b></b></p>" + model.url +
                                "<p><b>Download the app from the Google PlayStore:</b></p>" + "<a>http://play.google.com/store/apps/details?id=</a>" + getActivity().getApplicationContext().getPackageName()));
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share via"));

                dismiss();
                break;

        }
    }

    /**
     * <p>Sends a broadcast carrying the bottom sheet action and its result</p>
     * @param action the action performed
     * @param result the outcome of the action
     */
    private void SendBroadcast(String action, String result){
        // Receivers must filter on action "com.ixdenia.bottomsheet" and read the extras by
        // these exact keys, spaces included. Action is "Display" and result is "Success" or
        // "Failed".
        Intent intent = new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action", action);
        intent.putExtra("Bottom Sheet Result", result);

        // Uses the context from the setup method rather than getActivity(), which returns null
        // once the dismissed sheet is detached.
        mContext.sendBroadcast(intent);

    }
}
