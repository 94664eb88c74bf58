/*
 * Fills one RecyclerView row with the full detail page for a ministry show and one of its
 * episodes. The page covers the episode title, tag chips, live date and description; a follow
 * card; an offer; a donate link; a live-now or next-stream block; topic chips; a nested archive
 * list; and an external-site link. The constructor only stores the three lists, and
 * onBindViewHolder does all the work: it reads the first episode and first show, builds its
 * helpers and wires click listeners that read the models back from the adapter's fields. Follow
 * and unfollow call AppAsync with an endpoint, token and show id, then update the local DBHandler
 * record and the button label, and report the outcome through SendBroadcast. The context must be a
 * MainActivity, because several listeners cast it to reach startActivityForResult and the support
 * fragment manager.
 */
package com.ixdenia.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.gigamole.library.PulseView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.android.util.Util;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.Ministry_All_Archives_Fragment;
import com.ixdenia.mobile.fragment.Ministry_Fragment_AllTags;
import com.ixdenia.mobile.fragment.Ministry_Fragment_Individual_Topic;
import com.ixdenia.mobile.fragment.Ministry_Offer_BottomSheet;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter whose rows all show the same episode and show pair. Its model, helper and bundle fields
 * are reassigned on every bind and shared by all listeners, so a click uses whatever the most
 * recent bind stored.
 */
public class Ministry_Details_Adapter extends RecyclerView.Adapter<Ministry_Details_Adapter.ViewHolder>{

    /**
     * Parameter list for the live-stream hit call, reused between clicks; it is cleared before
     * each use so only the URL and the stream id are sent.
     */
    private ArrayList<String> endpoint_data_analytics = new ArrayList<>();
    /**
     * Both models are overwritten from element 0 on every bind, and the click listeners read these
     * fields when the click happens, not when the listener was created.
     */
    private Model_EpisodeIndividual episode_details_model;
    private Model_ShowIndividual show_details_model;
    /**
     * Shared event bundle; every handler clears it before adding keys so keys from an earlier
     * event never ride along with the next one.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle analyticsBundle = new Bundle();

    /**
     * Facebook counterpart of the Firebase logger and bundle, filled with the same keys and
     * cleared the same way before each event.
     */
    private AppEventsLogger facebooklogger;
    private Bundle facebookBundle =  new Bundle();

    private static int LOGIN_REQUEST_CODE = 1;

    /**
     * Holder from the latest bind; the live-now branch writes liveTime through it, which is the
     * same holder that bind received.
     */
    private ViewHolder mViewHolder;
    /**
     * Used for resources, fonts, starting activities and broadcasts, and cast to MainActivity by
     * several listeners, so it must be that activity.
     */
    private Context mContext;
    /**
     * Recreated on every bind; listeners reach them through these fields, so they read the
     * last-created instances.
     */
    private DBHandler dbHandler;
    private LSDatastore lsDatastore;

    /**
     * The constructor stores these list references without copying them, so changes the caller
     * makes show up in the next getItemCount and bind.
     */
    private ArrayList<Model_EpisodeIndividual> episode_details_array_list;
    private ArrayList<Model_ShowIndividual> show_details_array_list;
    private ArrayList<Model_Trending_Tags> ministry_tags_array_list;

    /**
     * Keeps the context and the three lists; no views or helpers are created until RecyclerView
     * asks for a row.
     */
    public Ministry_Details_Adapter(Context mContext, ArrayList<Model_EpisodeIndividual> episode_details_list, ArrayList<Model_ShowIndividual> show_details_list, ArrayList<Model_Trending_Tags> ministry_tags_list)
    {
        this.mContext = mContext;
        this.episode_details_array_list = episode_details_list;
        this.show_details_array_list = show_details_list;
        this.ministry_tags_array_list = ministry_tags_list;
    }

    /**
     * Inflates the row with attachToRoot false, because RecyclerView attaches the returned view
     * itself.
     */
    @Override
    public Ministry_Details_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ministry_fragment_details_listitem, parent, false);
        return new Ministry_Details_Adapter.ViewHolder(listView);
    }

    /**
     * Fills the sections top to bottom: episode, follow card, offer, donate, live block, topic
     * chips, archive list and external link. The chip-count checks keep a rebound holder from
     * getting a second set of chips.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // Every row binds element 0 of both lists, whatever the position; getItemCount() gives
        // rows only while both lists hold at least one item.
        episode_details_model = episode_details_array_list.get(0);
        show_details_model = show_details_array_list.get(0);
        // Stored so the live-now branch below can write the live text through the field.
        this.mViewHolder = viewHolder;
        // Loaded once per bind and shared by every chip created in this call, episode tags and
        // topic tags alike.
        Typeface montserrat_typeface = ResourcesCompat.getFont(mContext, R.font.montserrat);

        // The pulse animation is restarted on every bind of the holder.
        viewHolder.pulseView.startPulse();

        // Helpers are built fresh on each bind; the login check and follow state below read
        // through them immediately.
        lsDatastore = new LSDatastore(mContext);
        dbHandler = new DBHandler(mContext);
        facebooklogger = AppEventsLogger.newLogger(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);


        //Sets video title in Episode Details
        viewHolder.videoTitle.setText(episode_details_model.title);

        //Checks if episode tags are empty and fills in tags in chipgroup
        if (episode_details_model.tag == null || episode_details_model.tag.isEmpty())
        {
            // A null or empty tag list hides the whole episode chip row.
            viewHolder.chipGroup.setVisibility(View.GONE);
        }
        else
        {
            // Chips are added only to an empty group, so rebinding the same holder does not append
            // a duplicate set.
            if (viewHolder.chipGroup.getChildCount() == 0) {
                for (int i = 0; i < episode_details_model.tag.size(); i++) {

                    // One styled chip per episode tag, in list order; the group spacing is set
                    // again on each pass with the same value.
                    final Chip chips = new Chip(mContext);
                        chips.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        chips.setTypeface(montserrat_typeface);
                        chips.setText(episode_details_model.tag.get(i).title);
                        chips.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                        chips.setChipEndPadding(15);
                        viewHolder.chipGroup.setChipSpacing(40);
                        viewHolder.chipGroup.addView(chips);
                }
            }

        }
        //Sets the Episode Live Date into the Episode Details
        String liveDate = episode_details_model.liveDate;
        // The stored live date must match the ISO-like pattern year-month-day, a literal T, then
        // 24-hour time; Locale.US keeps month and day names in English whatever the device locale.
        @SuppressLint("SimpleDateFormat") DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // On ParseException the trace is printed and videoDate keeps whatever text it already had,
        // from the layout or an earlier bind.
        try {
            Date date = sdf.parse(liveDate);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat newFormat = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
            String finalString = newFormat.format(date);
            // Shown as the host name, a dash, then weekday, month, day and year, for example "Host
            // - Fri Mar 5, 2021" style text.
            viewHolder.videoDate.setText(String.format("%s - %s", episode_details_model.show.hostName, finalString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Sets the Episode description to the Episode Details
        if (episode_details_model.description == null || episode_details_model.description.isEmpty())
        {
            // A null or empty description hides the description view instead of showing blank
            // space.
            viewHolder.videoDescription.setVisibility(View.GONE);
        }
        else
        {
            // The text passes through Util.removeHtml first, and the result still goes through
            // Html.fromHtml, so any markup left in it is interpreted.
            String setEpisodeDescription = new Util().removeHtml(episode_details_model.description);
            viewHolder.videoDescription.setText(Html.fromHtml(setEpisodeDescription));
        }

        //Sets the Host's Image to the Follow Ministry Section
        Picasso.with(mContext)
                .load(show_details_model.imageUrl)
                .transform(new CircleTransform())
                .into(viewHolder.hostImage);

        //Sets the show title and host name in the Follow Ministry Section
        viewHolder.follow_ministryTitle.setText(episode_details_model.show.title);
        viewHolder.follow_ministryHostName.setText(episode_details_model.show.hostName);
        // The label switches to unfollow only when the user is logged in and the local database
        // says the show is followed; the server is not asked here.
        if (lsDatastore.isLoggedIn() && dbHandler.isFollowing(episode_details_model.show.showId)){
            viewHolder.followbutton.setText(R.string.unfollow);
        }

        // A tap takes one of three paths: log in first, follow, or unfollow, chosen by login state
        // and the local follow record at the moment of the tap.
        viewHolder.followbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!lsDatastore.isLoggedIn()) {

                    // Not logged in: a web login page is opened with the show id formatted into
                    // the login-follow URL. Its result returns to MainActivity's onActivityResult
                    // under LOGIN_FOLLOW_REQUEST_CODE, not to this adapter.
                    Intent login_intent = new Intent(mContext, WebViewActivity.class);
                    login_intent.putExtra("URL", String.format(mContext.getString(R.string.login_follow_url),episode_details_model.show.showId));
                    login_intent.putExtra("Action", "Login and Follow");
                    login_intent.putExtra("ShowId", episode_details_model.show.showId);
                    login_intent.putExtra("Slug", episode_details_model.show.slug);
                    ((MainActivity) mContext).startActivityForResult(login_intent, Constants.LOGIN_FOLLOW_REQUEST_CODE);

                } else{

                    // Follow path; the parameter list order is endpoint, token, then show id as a
                    // string.
                    if (!dbHandler.isFollowing(episode_details_model.show.showId)) {
                        ArrayList endpoint_params = new ArrayList<>();
                        endpoint_params.add("https://api.mediaservice.example/users/follow-show");
                        endpoint_params.add(lsDatastore.getToken());
                        endpoint_params.add(episode_details_model.show.showId.toString());
                        AppAsync followShow = new AppAsync(mContext, endpoint_params);
                        followShow.execute();
                        followShow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String taskType, ArrayList endpointCall) {
                                // The first element of the result decides the outcome; any string
                                // other than the two cases leaves the button, the database and the
                                // broadcast untouched.
                                switch (endpointCall.get(0).toString()) {
                                    case "Success: ":
                                        analyticsBundle.clear();
                                        // Event key is slug, dash, show id with value 1; slug
                                        // "grace" and id 42 give the key "grace-42".
                                        analyticsBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                                        mFirebaseAnalytics.logEvent("Follow", analyticsBundle);

                                        facebookBundle.clear();
                                        facebookBundle.putInt(show_details_model.slug + "-" + show_details_model.showId, 1);
                                        facebooklogger.logEvent("Follow", facebookBundle);

                                        // Recording the follow locally is what makes later binds
                                        // and taps see the show as followed and take the unfollow
                                        // path.
                                        dbHandler.addShow(new Model_UserFollowedShows(episode_details_model.show.showId));

                                        // Updates the holder captured by this bind, so the label
                                        // changes only after the server reports success.
                                        viewHolder.followbutton.setText(R.string.unfollow);

                                        // Tells the listening bottom-sheet receiver that the
                                        // follow succeeded; the failure case sends "Failed"
                                        // instead.
                                        SendBroadcast("Display", "Success");
                                        break;
                                    case "Failed: Unable to complete action":
                                        SendBroadcast("Display", "Failed");
                                        break;
                                }
                            }
                        });
                    } else {
                        // Unfollow path, sending the same three parameters in the same order as
                        // follow.
                        ArrayList endpoint_params = new ArrayList<>();
                        endpoint_params.add("https://api.mediaservice.example/users/follow-show/%s");
                        endpoint_params.add(lsDatastore.getToken());
                        endpoint_params.add(episode_details_model.show.showId.toString());
                        AppAsync followShow = new AppAsync(mContext, endpoint_params);
                        followShow.execute();
                        followShow.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String taskType, ArrayList endpointCall) {
                                switch (endpointCall.get(0).toString()) {
                                    case "Success: ":

                                        // Removing the local record returns later taps to the
                                        // follow path.
                                        dbHandler.deleteShow(new Model_UserFollowedShows(episode_details_model.show.showId));

                                        viewHolder.followbutton.setText(R.string.follow);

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
            }
        });

        //Sets the Offer Image to the Offer Section
        Picasso.with(mContext)
                .load(show_details_model.offer.offer_imageUrl)
                .into(viewHolder.offerImage);

        //Sets the offer title and description, or hides the Offer Section when there is no description
        if (show_details_model.offer.description != null && !show_details_model.offer.description.isEmpty())
        {
            // The offer title is inserted into the offer_text string resource; the description is
            // rendered as HTML.
            viewHolder.offerTitle.setText(String.format(mContext.getString(R.string.offer_text), show_details_model.offer.offer_title));
            viewHolder.offerDescription.setText(Html.fromHtml(show_details_model.offer.description));

            // The button logs an event with two keys, the slug and show id key and the offer URL
            // used as a key, both set to 1, then opens the offer bottom sheet.
            viewHolder.offerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    analyticsBundle.clear();
                    analyticsBundle.putInt(show_details_model.slug+"-"+show_details_model.showId, 1);
                    analyticsBundle.putInt(show_details_model.offer.url, 1);
                    mFirebaseAnalytics.logEvent("Offer_Learn_More", analyticsBundle);

                    facebookBundle.clear();
                    facebookBundle.putInt(show_details_model.slug+"-"+show_details_model.showId, 1);
                    facebookBundle.putInt(show_details_model.offer.url, 1);
                    facebooklogger.logEvent("Offer Learn More", facebookBundle);

                    Ministry_Offer_BottomSheet bottomSheet = new Ministry_Offer_BottomSheet();
                    // The sheet is configured through its method of the same name before show(),
                    // with title, description, button text, URL, show id and slug.
                    bottomSheet.Ministry_Offer_BottomSheet(mContext,show_details_model.offer.offer_title,show_details_model.offer.description, show_details_model.offer.buttonText,show_details_model.offer.url,
                            show_details_model.showId,show_details_model.slug);
                    bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Ministry Fragment");
                }
            });
            // Tapping anywhere on the offer container opens the same sheet, but without logging an
            // analytics event.
            viewHolder.offerLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Ministry_Offer_BottomSheet bottomSheet = new Ministry_Offer_BottomSheet();
                    bottomSheet.Ministry_Offer_BottomSheet(mContext,show_details_model.offer.offer_title,show_details_model.offer.description, show_details_model.offer.buttonText,show_details_model.offer.url,
                            show_details_model.showId,show_details_model.slug);
                    bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Ministry Fragment");

                }
            });
        }
        else
        {
            // Without a description the whole offer container is hidden and gets no click
            // listeners.
            viewHolder.offerLinearLayout.setVisibility(View.GONE);
        }

        //Sets the Donate Title to the Donate Section
        viewHolder.donateText.setText(String.format(mContext.getString(R.string.donate_text), show_details_model.title));


        //Opens the donate page from the Donate Section
        viewHolder.donateContainer.setOnClickListener(new View.OnClickListener() {
            // Logs the donate event with the show key and the donate URL, then opens that URL in
            // WebViewActivity.
            public void onClick(View v) {

                analyticsBundle.clear();
                analyticsBundle.putInt(show_details_model.slug+"-"+show_details_model.showId, 1);
                analyticsBundle.putString("donate_url", show_details_model.donateUrl);
                mFirebaseAnalytics.logEvent("Donate", analyticsBundle);

                facebookBundle.clear();
                facebookBundle.putInt(show_details_model.slug+"-"+show_details_model.showId, 1);
                facebookBundle.putString("donate_url", show_details_model.donateUrl);
                facebooklogger.logEvent("Donate", facebookBundle);

                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", show_details_model.donateUrl);
                // FLAG_ACTIVITY_NEW_TASK is added, and the activity is started from the clicked
                // view's context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });

        //Sets the Next Live Time and Date to the Live Section
        if (show_details_model.liveNowStream == null || show_details_model.liveNowStream.liveStreamId == null) {

            if (show_details_model.nextLiveStream != null && show_details_model.nextLiveStream.liveStreamId != null) {
                // The live container is made visible only in this case and in the live-now branch.
                viewHolder.liveLinearyLayout.setVisibility(View.VISIBLE);
                // Start time is stored in seconds; times 1000 gives milliseconds, so 90 s becomes
                // 90,000 ms. The L suffix keeps the product in long arithmetic.
                Long timestamp = show_details_model.nextLiveStream.unixStartTimeInSec * 1000L;
                // No Locale is passed, so names follow the device default. The text reads weekday,
                // month, two-digit day, year, the word "at", then 12-hour time with an AM/PM
                // marker. format() accepts the Long directly as epoch milliseconds.
                final SimpleDateFormat liveDateFormat = new SimpleDateFormat("E, MMM dd, yyyy 'at' hh:mm aaa");
                String liveDateString = liveDateFormat.format(timestamp);
                System.out.println(liveDateString);
                viewHolder.liveTime.setText(liveDateString);
            }
            // Reads nextLiveStream at tap time to build a calendar event from its start and end
            // seconds.
            viewHolder.remindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Long startLong = show_details_model.nextLiveStream.unixStartTimeInSec * 1000L;
                    Date startDate = new Date (startLong);
                    Long endLong = show_details_model.nextLiveStream.unixEndTimeInSec * 1000L;
                    Date endDate = new Date(endLong);

                    // ACTION_INSERT with the event MIME type opens a calendar app's new-event
                    // screen, pre-filled with begin and end times, title, description with the
                    // stream link, and an alert reminder 15 minutes before.
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setType("vnd.android.cursor.item/event")
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime())
                            .putExtra(CalendarContract.Events.TITLE, "Live broadcast by " + show_details_model.hostName + " on LightSource")
                            .putExtra(CalendarContract.Events.DESCRIPTION, "Open the LightSource app and navigate to the live tab to tune in to the broadcast, or access the stream via the provided link: " + show_details_model.nextLiveStream.liveStreamUrl)
                            .putExtra(CalendarContract.Reminders.MINUTES, 15)
                            .putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                    // Started from mContext without a new-task flag, which works because that
                    // context is the activity.
                    mContext.startActivity(intent);

                }
            });

        }
        else{

            // Live now: the block is shown with the live-now text, and the button is relabelled to
            // join the stream.
            viewHolder.liveLinearyLayout.setVisibility(View.VISIBLE);
            mViewHolder.liveTime.setText(String.format(mContext.getResources().getString(R.string.ministry_live_now), show_details_model.title));
            viewHolder.remindButton.setText(mContext.getResources().getString(R.string.ministry_live_now_button));

            viewHolder.remindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Event key joins both ids; show 7 with stream 3 gives
                    // "showId-7-liveStreamId-3" with value 1.
                    analyticsBundle.clear();
                    analyticsBundle.putInt("showId-"+show_details_model.showId+"-liveStreamId-"+show_details_model.liveNowStream.liveStreamId,1);
                    mFirebaseAnalytics.logEvent("LiveStream",analyticsBundle);

                    facebookBundle.clear();
                    facebookBundle.putInt("showId-"+show_details_model.showId+"-liveStreamId-"+show_details_model.liveNowStream.liveStreamId,1);
                    facebooklogger.logEvent("LiveStream", facebookBundle);

                    // Reports the stream hit through AppAsync with the URL and stream id; no
                    // listener is set, so the result is ignored.
                    endpoint_data_analytics.clear();
                    endpoint_data_analytics.add("https://api.mediaservice.example/analytics/stream-hit-live");
                    endpoint_data_analytics.add(String.valueOf(show_details_model.liveNowStream.liveStreamId));
                    AppAsync analyticsLiveStream = new AppAsync(mContext, endpoint_data_analytics);
                    analyticsLiveStream.execute();

                    // The live stream URL opens in WebViewActivity as a new task.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("URL",show_details_model.liveNowStream.liveStreamUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            });

        }

        //Fills the ministry's topic chips, at most 10 of them
        viewHolder.tagsHeader.setText(String.format(mContext.getResources().getString(R.string.more_tags), show_details_model.hostName));
        // Topic chips are built only into an empty group, so a rebound holder keeps its first set.
        if (viewHolder.topicsChipGroup.getChildCount() == 0) {
            // With more than 10 tags only indices 0 to 9 become chips and "see all" stays visible;
            // 14 tags give 10 chips, and the other 4 are reached through the all-tags fragment.
            if (ministry_tags_array_list.size() > 10){
                for (int i = 0; i < 10; i++) {
                    // Held in a final local so each chip's listener opens its own tag, not the
                    // last one in the loop.
                    final Model_Trending_Tags model_trending_tags = ministry_tags_array_list.get(i);
                    viewHolder.topicsChipGroup.setVisibility(View.VISIBLE);
                    viewHolder.tagsHeader.setVisibility(View.VISIBLE);
                    final Chip chips = new Chip(mContext);
                    chips.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    chips.setTypeface(montserrat_typeface);
                    chips.setText(ministry_tags_array_list.get(i).title);
                    chips.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                    viewHolder.topicsChipGroup.addView(chips);
                    // This branch uses 15 for horizontal and vertical spacing, while the other
                    // branch uses 40 for both.
                    viewHolder.topicsChipGroup.setChipSpacingHorizontal(15);
                    viewHolder.topicsChipGroup.setChipSpacingVertical(15);

                    chips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the single-topic fragment with tag id and title plus show id,
                            // host and show name, replacing R.id.content and adding the change to
                            // the back stack so Back returns here.
                            Ministry_Fragment_Individual_Topic ministry_fragment_individual_topic = new Ministry_Fragment_Individual_Topic();
                            Bundle bundle = new Bundle();
                            bundle.putInt("Tag_Id", model_trending_tags.tagId);
                            bundle.putString("Tag_Title", model_trending_tags.title);
                            bundle.putInt("Show_Id",show_details_model.showId);
                            bundle.putString("Host_Name",show_details_model.hostName);
                            bundle.putString("Show_Name", show_details_model.title);
                            ministry_fragment_individual_topic.setArguments(bundle);

                            FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.content, ministry_fragment_individual_topic);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });

                }
            }
            else {
                // Ten tags or fewer: every tag gets a chip. With zero tags the loop body never
                // runs, so group, header and "see all" visibility stay as the layout sets them.
                for (int i = 0; i < ministry_tags_array_list.size(); i++) {

                    final Model_Trending_Tags model_trending_tags = ministry_tags_array_list.get(i);
                    viewHolder.topicsChipGroup.setVisibility(View.VISIBLE);
                    viewHolder.tagsHeader.setVisibility(View.VISIBLE);

                    final Chip chips = new Chip(mContext);
                    chips.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    chips.setTypeface(montserrat_typeface);
                    chips.setText(ministry_tags_array_list.get(i).title);
                    chips.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                    chips.setChipEndPadding(15);
                    viewHolder.topicsChipGroup.setChipSpacing(40);
                    viewHolder.topicsChipGroup.addView(chips);
                    // All tags fit, so "see all" is hidden; this runs inside the loop, so it needs
                    // at least one tag.
                    viewHolder.seeAllTags.setVisibility(View.GONE);

                    chips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Ministry_Fragment_Individual_Topic ministry_fragment_individual_topic = new Ministry_Fragment_Individual_Topic();
                            Bundle bundle = new Bundle();
                            bundle.putInt("Tag_Id", model_trending_tags.tagId);
                            bundle.putString("Tag_Title", model_trending_tags.title);
                            bundle.putInt("Show_Id",show_details_model.showId);
                            bundle.putString("Host_Name",show_details_model.hostName);
                            bundle.putString("Show_Name", show_details_model.title);
                            ministry_fragment_individual_topic.setArguments(bundle);

                            FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.content, ministry_fragment_individual_topic);
                            ft.addToBackStack(null);
                            ft.commit();

                        }
                    });
                }
            }
        }

        // Opens the all-tags fragment. Its bundle uses the upper-case keys SHOWID, HOSTNAME and
        // SHOWNAME, which differ from the topic fragment's keys.
        viewHolder.seeAllTags.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Ministry_Fragment_AllTags ministry_fragment_allTags = new Ministry_Fragment_AllTags();
                Bundle bundle = new Bundle();
                bundle.putInt("SHOWID", episode_details_model.show.showId);
                bundle.putString("HOSTNAME", episode_details_model.show.hostName);
                bundle.putString("SHOWNAME", episode_details_model.show.title);
                ministry_fragment_allTags.setArguments(bundle);

                FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content, ministry_fragment_allTags);
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        // Opens the archive fragment with show id, title, host image, host name and slug under
        // upper-case keys.
        viewHolder.seeAllEpisodes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Ministry_All_Archives_Fragment ministry_all_archives_fragment = new Ministry_All_Archives_Fragment();
                Bundle bundle = new Bundle();
                bundle.putInt("SHOWID", episode_details_model.show.showId);
                bundle.putString("TITLE", episode_details_model.show.title);
                bundle.putString("HOSTIMAGE", show_details_model.imageUrl);
                bundle.putString("HOSTNAME", episode_details_model.show.hostName);
                bundle.putString("SLUG", episode_details_model.show.slug);
                ministry_all_archives_fragment.setArguments(bundle);

                FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                // The fragment tag and back-stack name are both "Ministry Archives Fragment", so
                // it can be found or popped by that name.
                ft.replace(R.id.content, ministry_all_archives_fragment,"Ministry Archives Fragment");
                ft.addToBackStack("Ministry Archives Fragment");
                ft.commit();

            }
        });

        //Recycle View For Ministry Details Episodes
        viewHolder.episodesRecycleView.setHasFixedSize(true);
        viewHolder.episodesRecycleView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        viewHolder.episodesRecycleView.setAdapter(new Ministry_Details_Archives_Adapter(mContext, show_details_model));

        // A null host name on the other-site show hides the link container; otherwise a tap opens
        // that show's URL in an external app.
        if (show_details_model.otherSiteShow.hostName == null){
            viewHolder.oneplaceLinearLayout.setVisibility(View.GONE);
        }
        else{

            viewHolder.oneplaceLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Uri webpage = Uri.parse(show_details_model.otherSiteShow.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    // If no installed app handles ACTION_VIEW for the URL, the tap does nothing
                    // instead of throwing ActivityNotFoundException.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Always passes true whatever the caller asks; together with getItemId this makes each row's
     * id equal its position.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The row count follows the show list, but a row also needs the episode list's first
        // element, so without an episode there is no row.
        return episode_details_array_list.isEmpty() ? 0 : show_details_array_list.size();
    }

    /**
     * Looks up every view once when a row is inflated, so binds only set content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Button followbutton;
        private ImageView hostImage;
        private TextView follow_ministryHostName;
        private TextView follow_ministryTitle;


        private TextView videoTitle;
        private TextView videoDate;
        private TextView videoDescription;

        private LinearLayout offerLinearLayout;
        private TextView offerTitle;
        private TextView offerDescription;
        private ImageView offerImage;
        public Button offerButton;

        private ChipGroup chipGroup;
        private LinearLayout liveLinearyLayout;
        private TextView liveTime;

        private TextView tagsHeader;
        private TextView seeAllTags;
        private TextView seeAllEpisodes;
        private ChipGroup topicsChipGroup;

        private RecyclerView episodesRecycleView;

        private LinearLayout oneplaceLinearLayout;

        private RelativeLayout donateContainer;
        private TextView donateText;

        public Button donateButton;
        public Button remindButton;

        private PulseView pulseView;

        /**
         * Private constructor; the outer adapter can still call it from onCreateViewHolder.
         */
        private ViewHolder(View itemView) {
            super(itemView);

            followbutton = itemView.findViewById(R.id.follow_button);
            hostImage = itemView.findViewById(R.id.follow_hostImage);
            follow_ministryHostName = itemView.findViewById(R.id.follow_hostname);
            follow_ministryTitle = itemView.findViewById(R.id.follow_title);

            videoTitle = itemView.findViewById(R.id.video_title);
            videoDate = itemView.findViewById(R.id.video_date);
            videoDescription = itemView.findViewById(R.id.video_description);

            offerLinearLayout = itemView.findViewById(R.id.main_offer_container);
            offerTitle = itemView.findViewById(R.id.offer_title);
            offerDescription = itemView.findViewById(R.id.offer_description);
            offerImage = itemView.findViewById(R.id.offer_image);
            offerButton = itemView.findViewById(R.id.offer_button);

            chipGroup = itemView.findViewById(R.id.episode_tag);

            liveLinearyLayout = itemView.findViewById(R.id.live_container);
            liveTime = itemView.findViewById(R.id.live_time);

            tagsHeader = itemView.findViewById(R.id.tags_header);
            seeAllTags = itemView.findViewById(R.id.see_all_tags_tv);
            seeAllEpisodes = itemView.findViewById(R.id.see_all_episodes_tv);
            topicsChipGroup = itemView.findViewById(R.id.tags_chip_group);

            episodesRecycleView = itemView.findViewById(R.id.archives);

            oneplaceLinearLayout = itemView.findViewById(R.id.oneplace_available_container);

            donateContainer = itemView.findViewById(R.id.donate_container);
            donateText = itemView.findViewById(R.id.donate_textview);

            remindButton = itemView.findViewById(R.id.live_remind_me);

            pulseView = itemView.findViewById(R.id.pv);

        }
    }

    /**
     * Sends an implicit broadcast with action "com.ixdenia.bottomsheet". Receivers must read
     * the extras under exactly these keys.
     */
    private void SendBroadcast(String action, String result)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action", action);
        intent.putExtra("Bottom Sheet Result", result);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the position as the id, so ids are stable only while rows keep their positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
