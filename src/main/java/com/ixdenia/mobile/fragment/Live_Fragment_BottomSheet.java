/*
 * Shows one show's host picture, host name and title in a bottom sheet, and handles its four
 * buttons through a single onClick switch. Follow toggles the follow state. A signed-out user is
 * sent to a web login screen, while a signed-in user starts a background AppAsync request whose
 * reply updates the local DBHandler record, the button label and a broadcast sent through
 * SendBroadcast. Reminder opens the device calendar's new-event screen, and the two share buttons
 * open an invitation screen or a plain-text share chooser. Each of these three first logs one
 * event keyed by slug and show id to Firebase and Facebook analytics. Every branch calls dismiss()
 * as soon as its work has started.
 */
package com.ixdenia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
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
import com.ixdenia.android.model.Model_LiveSchedule_Schedule_Shows;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

/**
 * This bottom sheet lets the user follow or unfollow a show, add a calendar reminder, or share it,
 * logging each action to Firebase and Facebook analytics.
 */
@SuppressWarnings("ALL")
public class Live_Fragment_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Kept so getData can find the child views once the layout is inflated.
     */
    private View rootView;
    /**
     * Supplies the signed-in state and the user token sent with follow requests.
     */
    private LSDatastore lsDatastore;
    /**
     * Local record of followed shows. It decides both the button label and whether a click follows
     * or unfollows.
     */
    private DBHandler dbHandler;
    /**
     * Given by the caller rather than taken from the attached activity. SendBroadcast uses it from
     * the follow callbacks, and those callbacks run after dismiss() has already been called.
     */
    private Context mContext;

    private Button follow;
    /**
     * The show this sheet describes. It is null when the setter method was never called, and
     * onCreateView checks for that.
     */
    private Model_LiveSchedule_Schedule_Shows model;
    /**
     * The invite screen is started through the activity, not this fragment, so the result with
     * this code goes to the hosting activity.
     */
    private static final int REQUEST_INVITE = 305;

    private ImageView hostImage;
    private TextView hostName;
    private TextView ministryTitle;

    /**
     * Set in onCreateView from the image URL. It is used in every analytics key and passed to the
     * login screen.
     */
    private String slug;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    /**
     * Both bundles are reused for every event and cleared first, so each event carries exactly one
     * key.
     */
    private Bundle analyticsBundle = new Bundle();
    private Bundle facebookBundle = new Bundle();

    /**
     * This is a plain method, not a constructor, so it must be called before the sheet is shown:
     * onCreateView reads model, and onClick and SendBroadcast use mContext. A sheet the system
     * recreates without it dismisses itself.
     */
    public void Live_Fragment_BottomSheet(Model_LiveSchedule_Schedule_Shows model, Context mContext){
        this.model = model;
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning here skips all the setup below, so no view exists and no click can reach
        // onClick with a null model.
        if (model == null) { dismiss(); return null; }
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.live_fragment_bottomsheet, container, false);

        lsDatastore = new LSDatastore(getActivity());
        dbHandler = new DBHandler(getActivity());

        // Must follow the inflate, because it searches rootView. Must also precede the next lines,
        // because it fills the fields they use.
        getData();

        hostName.setText(model.hostName);
        ministryTitle.setText(model.showTitle);
        Picasso.with(getActivity()).load(model.imageUrl).transform(new CircleTransform()).into(hostImage);

        // Only a signed-in user who already follows the show gets the unfollow label here.
        // Everyone else keeps the label from the layout.
        if(lsDatastore.isLoggedIn() && dbHandler.isFollowing(model.showId))
        {
            follow.setText(getResources().getString(R.string.unfollow));
        }

        // The slug is the second-to-last path segment of the image URL; for a path of
        // /shows/my-show/photo.jpg it is "my-show". A URL with fewer than two segments gives no
        // slug.
        Uri uri = Uri.parse(model.imageUrl);
        slug = uri.getPathSegments().size() < 2 ? null : uri.getPathSegments().get(uri.getPathSegments().size() - 2);

        return rootView;
    }

    /**
     * Looks up the views in rootView and points the four clickable ones at onClick. The reminder
     * and share views need no fields because onClick tells them apart by id.
     */
    private void getData()
    {
        hostImage = rootView.findViewById(R.id.follow_hostImage);
        hostName = rootView.findViewById(R.id.follow_hostname);
        ministryTitle = rootView.findViewById(R.id.follow_title);

        follow = rootView.findViewById(R.id.follow_button);

        TextView reminder = rootView.findViewById(R.id.reminder);
        TextView google = rootView.findViewById(R.id.share_google);
        TextView shareOTHER = rootView.findViewById(R.id.share_other);

        //add on click listeners
        follow.setOnClickListener(this);
        reminder.setOnClickListener(this);
        google.setOnClickListener(this);
        shareOTHER.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every case below ends with dismiss(), so each tap closes the sheet whatever the action's
        // outcome.
        switch (v.getId())
        {
            case R.id.follow_button:
                if(!lsDatastore.isLoggedIn())
                {
                    // The show id is substituted into the login_follow_url format and also sent as
                    // an extra, with the slug and an action label. The request code routes the
                    // result back to this fragment.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url), model.showId));
                    intent.putExtra("Action", "Login and Follow");
                    intent.putExtra("ShowId", model.showId);
                    intent.putExtra("Slug", slug);
                    startActivityForResult(intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);
                }
                else if(!dbHandler.isFollowing(model.showId))
                {
                    //User is signed in and not following the show. Send follow request through API and add to the dataset
                    final ArrayList<String> endpoint = new ArrayList<>();
                    // The list holds, in order, the URL, the user's token and the show id, and is
                    // passed unchanged to AppAsync.
                    endpoint.add("https://follow-api.example/users/follow-show");
                    endpoint.add(lsDatastore.getToken());
                    endpoint.add(model.showId.toString());

                    AppAsync asyncT = new AppAsync(getActivity(), endpoint);
                    asyncT.execute();
                    asyncT.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            String status = "";
                            // Only two exact first-item replies are recognised, and "Success: "
                            // includes its trailing space. Any other reply leaves status empty, so
                            // neither case below runs: no local change, no label change and no
                            // broadcast.
                            switch (data.get(0).toString())
                            {
                                case "Failed: Unable to complete action":
                                    status =  "Failed";
                                    break;
                                case "Success: ":
                                    status = "Success";
                                    break;
                            }

                            switch (status)
                            {
                                case "Success":
                                    //analytics
                                    analyticsBundle.clear();
                                    // The key joins slug and show id with a dash, for example slug
                                    // "my-show" and id 42 give "my-show-42", with the value 1.
                                    analyticsBundle.putInt(slug + "-" + model.showId, 1);
                                    mFirebaseAnalytics.logEvent("Follow", analyticsBundle);
                                    //facebook
                                    facebookBundle.clear();
                                    facebookBundle.putInt(slug + "-" + model.showId, 1);
                                    facebooklogger.logEvent("Follow", facebookBundle);

                                    // The local record changes only after the server reports
                                    // success, so the next isFollowing check takes the unfollow
                                    // branch.
                                    dbHandler.addShow(new Model_UserFollowedShows(model.showId));
                                    // The sheet has usually been dismissed by now, since dismiss()
                                    // runs right after the request starts. The broadcast is what
                                    // tells the rest of the app the outcome.
                                    follow.setText(R.string.unfollow);
                                    SendBroadcast("Display", "Success");
                                    break;
                                case "Failed":
                                    SendBroadcast("Display", "Failed");
                                    break;
                            }
                        }
                    });
                }
                else
                {
                    //User is Signed in and is already following this show. Unfollow on the API & remove the item from the dataset
                    final ArrayList<String> endpoint = new ArrayList<>();
                    // Same three-item layout as the follow request: URL, token, show id.
                    endpoint.add("https://follow-api.example/users/follow-show/%s");
                    endpoint.add(lsDatastore.getToken());

                    endpoint.add(model.showId.toString());

                    AppAsync asyncT = new AppAsync(getActivity(), endpoint);
                    asyncT.execute();
                    asyncT.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList data) {
                            String status = "";
                            // Same reply mapping as for follow. An unrecognised reply changes
                            // nothing and sends no broadcast.
                            switch (data.get(0).toString())
                            {
                                case "Failed: Unable to complete action":
                                    status = "Failed";
                                    break;
                                case "Success: ":
                                    status = "Success";
                                    break;
                            }

                            switch (status)
                            {
                                case "Success":
                                    // Removing the record makes the next opening of the sheet show
                                    // the follow label.
                                    dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));
                                    follow.setText(R.string.follow);
                                    SendBroadcast("Display", "Success");
                                    break;
                                case "Failed":
                                    SendBroadcast("Display", "Failed");
                                    break;
                            }

                        }
                    });
                }
                // Runs right after the request is started, without waiting for the reply.
                dismiss();
                break;
            case R.id.reminder:
                //analytics
                analyticsBundle.clear();
                analyticsBundle.putInt(slug + "-" + model.showId, 1);
                mFirebaseAnalytics.logEvent("Live_Reminder", analyticsBundle);
                //facebook
                facebookBundle.clear();
                facebookBundle.putInt(slug + "-" + model.showId, 1);
                facebooklogger.logEvent("Live Reminder", facebookBundle);

                //Start of Android Devices native Schedule
                Date startDate = new Date(model.unixStartTimeInSec*1000);
                Date endDate = new Date(model.unixEndTimeInSec*1000);

                // ACTION_INSERT with the event item type opens the calendar app's new-event
                // screen, prefilled with these extras. The user still confirms the event there.
                Intent calIntent = new Intent(Intent.ACTION_INSERT);
                calIntent.setType("vnd.android.cursor.item/event");
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                calIntent.putExtra(CalendarContract.Events.TITLE, "Live broadcast by " + model.hostName + " on LightSource");
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, model.liveStreamTitle);
                // Asks for an alert reminder 15 minutes before the event start.
                calIntent.putExtra(CalendarContract.Reminders.MINUTES, 15);
                calIntent.putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                startActivity(calIntent);
                //End of Android Devices native Schedule

                dismiss();
                break;
            case R.id.share_google:
                //analytics
                analyticsBundle.clear();
                analyticsBundle.putInt(slug + "-" + model.showId, 1);
                mFirebaseAnalytics.logEvent("Share", analyticsBundle);
                //facebook
                facebookBundle.clear();
                facebookBundle.putInt(slug + "-" + model.showId, 1);
                facebooklogger.logEvent("Share", facebookBundle);

                //Start of Google's mechanism for Sharing
                Intent intent = new AppInviteInvitation.IntentBuilder(getActivity().getString(R.string.invitation_title))
                        .setMessage(String.format(getActivity().getString(R.string.show_invitation_message), model.hostName, model.showTitle))
                        .setDeepLink(Uri.parse(model.liveStreamUrl))
                        .setCustomImage(Uri.parse(model.imageUrl))
                        .setCallToActionText("Open")
                        .build();
                // Started on the activity, so the activity's onActivityResult, not this
                // fragment's, receives REQUEST_INVITE.
                getActivity().startActivityForResult(intent, REQUEST_INVITE);
                //End of Google's mechanism for Sharing

                dismiss();
                break;
            case R.id.share_other:
                //analytics
                analyticsBundle.clear();
                analyticsBundle.putInt(slug + "-" + model.showId, 1);
                mFirebaseAnalytics.logEvent("Share", analyticsBundle);
                //facebook
                facebookBundle.clear();
                facebookBundle.putInt(slug + "-" + model.showId, 1);
                facebooklogger.logEvent("Share", facebookBundle);

                //Start of Android Devices native Share Mechanism
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, model.hostName + " on LightSource!");
                // With no stream URL, the share carries only the subject line.
                if (model.liveStreamUrl != null) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Please check out this video on LightSource!  " + model.liveStreamUrl + " Download the app from the Google PlayStore:  http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName());
                }
                // The chooser lets the user pick any app that accepts plain text, on every share
                // instead of using a remembered default.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                //End of Android Devices native Share Mechanism

                dismiss();
                break;
        }

    }

    /**
     * Sends an implicit broadcast with action "com.ixdenia.bottomsheet". Receivers must read
     * the extras using these exact keys, spaces included. Here action is always "Display" and
     * results is "Success" or "Failed".
     */
    private void SendBroadcast(String action, String results)
    {
        Intent it = new Intent();
        it.setAction("com.ixdenia.bottomsheet");
        it.putExtra("Bottom Sheet Action", action);
        it.putExtra("Bottom Sheet Result", results);
        // Uses the caller's context because this often runs after the sheet is gone.
        mContext.sendBroadcast(it);
    }
}
