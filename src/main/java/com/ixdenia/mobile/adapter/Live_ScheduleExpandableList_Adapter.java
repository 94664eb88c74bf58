/*
 * Shows the live schedule as an expandable list: each group is one day from the first schedule
 * element, and each child is a show within that day. Group rows hold only the day title and open
 * their own group as they are drawn, so the list stays fully expanded. Child rows show the image,
 * titles, host and local start time, plus a live-now chip while the current time lies within the
 * show's start and end. Tapping that chip logs analytics and opens the stream page. Tapping the
 * time chip or long-pressing the row opens a bottom sheet for the show.
 */
package com.ixdenia.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_LiveSchedule;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.Live_Fragment_BottomSheet;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every accessor reads element 0 of liveScheduleArrayList, so the list must hold at least one
 * element; with an empty list each call throws IndexOutOfBoundsException.
 */
public class Live_ScheduleExpandableList_Adapter extends BaseExpandableListAdapter {

    private Context mContext;

    private ArrayList<Model_LiveSchedule> liveScheduleArrayList;

    /**
     * Kept so getGroupView can expand each group as it is drawn.
     */
    private ExpandableListView expandableListView;

    /**
     * Reused for every live-chip tap and cleared first, so a key from an earlier show is not sent
     * again with the next event.
     */
    private Bundle analyticsBundle = new Bundle();
    private FirebaseAnalytics mFirebaseAnalytics;

    private AppEventsLogger facebooklogger;
    /**
     * Reused and cleared on each tap in the same way as analyticsBundle.
     */
    private Bundle facebookBundle = new Bundle();

    /**
     * Argument list for the AppAsync analytics request: the endpoint string first, then the live
     * stream id; it is cleared and refilled on each tap.
     */
    private ArrayList<String> endpoint_data_analytics = new ArrayList<>();

    /**
     * Request code passed to startActivityForResult when the stream page opens.
     */
    private static int LOGIN_RESULT_CODE = 1;

    public Live_ScheduleExpandableList_Adapter(Context mContext, ArrayList<Model_LiveSchedule> liveScheduleArrayList, ExpandableListView expandableListView) {
        this.mContext = mContext;
        this.liveScheduleArrayList = liveScheduleArrayList;
        this.expandableListView = expandableListView;
    }

    @Override
    public int getChildTypeCount() {
        return super.getChildTypeCount();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child objects are the show models of the day at groupPosition.
        return liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).liveScheduleScheduleShowsModelArrayList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds reports true, so the list treats the same
        // position as the same item.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).liveScheduleScheduleShowsModelArrayList.size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the day label string, which getGroupView casts back to String.
        return liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).day;
    }

    @Override
    public int getGroupCount() {
        return liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_header, null);
        }

        TextView title_tv = (TextView) convertView.findViewById(R.id.header);
        TextView seeAll_tv = (TextView) convertView.findViewById(R.id.see_all_tv);
        title_tv.setText(headerTitle);
        // The shared section header has a see-all link that this list does not use, so it is
        // hidden on every bind.
        seeAll_tv.setVisibility(View.GONE);

        // Keep every day group expanded
        expandableListView.expandGroup(groupPosition);

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {

        // The loggers are fetched on each bind and kept in fields that the chip listener reads
        // later, when it is tapped.
        facebooklogger = AppEventsLogger.newLogger(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // A new holder is filled only for a newly inflated row; a recycled row brings back its own
        // holder from the view tag.
        ViewHolder holder = new ViewHolder();

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_liveshows, viewGroup, false);
            holder.image = (ImageView) view.findViewById(R.id.ministryImage);
            holder.title = (TextView) view.findViewById(R.id.ministryTitle);
            holder.time = (Chip) view.findViewById(R.id.time);
            holder.liveStreamTitle = view.findViewById(R.id.liveMinistry);
            holder.hostname = (TextView) view.findViewById(R.id.hostname);
            holder.live_now_chip = view.findViewById(R.id.live_now_chip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Picasso.with(mContext).load(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                liveScheduleScheduleShowsModelArrayList.get(childPosition).imageUrl).transform(new CircleTransform()).into(holder.image);

        holder.title.setText(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                liveScheduleScheduleShowsModelArrayList.get(childPosition).showTitle);

        holder.liveStreamTitle.setText(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                liveScheduleScheduleShowsModelArrayList.get(childPosition).liveStreamTitle);

        holder.hostname.setText(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                liveScheduleScheduleShowsModelArrayList.get(childPosition).hostName);

        Long unixStartTimeInSec = liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).liveScheduleScheduleShowsModelArrayList.get(childPosition).unixStartTimeInSec;
        Long unixEndTimeInSec = liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).liveScheduleScheduleShowsModelArrayList.get(childPosition).unixEndTimeInSec;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // A show is live when now, in whole seconds, lies within start and end inclusive; for
        // example, start 1000 and end 4600 with now at 4600900 ms gives 4600 after integer
        // division and shows the chip, while 4601000 ms hides it.
        if (unixStartTimeInSec <= calendar.getTimeInMillis() / 1000 && calendar.getTimeInMillis() / 1000 <= unixEndTimeInSec) {
            holder.live_now_chip.setVisibility(View.VISIBLE);
            holder.live_now_chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    analyticsBundle.clear();
                    // The event key joins both ids; for example, showId 12 and liveStreamId 34
                    // give "showId-12-liveStreamId-34" with the value 1.
                    analyticsBundle.putInt("showId-" + liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).showId + "-" + "liveStreamId-" +
                            liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).liveStreamId, 1);
                    mFirebaseAnalytics.logEvent("LiveStream", analyticsBundle);

                    facebookBundle.clear();
                    facebookBundle.putInt("showId-" + liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).showId + "-" + "liveStreamId-" +
                            liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).liveStreamId, 1);
                    facebooklogger.logEvent("LiveStream", facebookBundle);

                    // Send Analytics
                    endpoint_data_analytics.clear();
                    endpoint_data_analytics.add("https://api.example/analytics/stream-hit-live");
                    endpoint_data_analytics.add(String.valueOf(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).liveStreamId));
                    AppAsync postAnalytics = new AppAsync(mContext, endpoint_data_analytics);
                    postAnalytics.execute();

                    // Opening the stream casts mContext to Activity to call
                    // startActivityForResult, so the adapter must be built with an Activity
                    // context.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("URL", liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                            liveScheduleScheduleShowsModelArrayList.get(childPosition).liveStreamUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) mContext).startActivityForResult(intent, LOGIN_RESULT_CODE);
                }
            });

        } else {
            // Hiding the chip matters on a recycled row, which may have held a live show before.
            holder.live_now_chip.setVisibility(View.GONE);
        }

        // Start seconds are scaled to milliseconds, and the format uses US AM/PM text in the
        // default time zone; for example, 0 seconds on a UTC device reads "12:00 AM".
        Date date = new Date(unixStartTimeInSec * 1000);
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        String startTime = format.format(date);

        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        // With daylight set to false, getDisplayName returns the zone's standard-time short name
        // even while daylight time is in effect.
        String offsetFromUtc = tz.getDisplayName(false, TimeZone.SHORT);

        holder.time.setText(startTime + " " + offsetFromUtc);

        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet receives the show model through its same-named method and is
                // shown through MainActivity's fragment manager, so mContext must be a
                // MainActivity.
                Live_Fragment_BottomSheet bottomSheet = new Live_Fragment_BottomSheet();
                bottomSheet.Live_Fragment_BottomSheet(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                        liveScheduleScheduleShowsModelArrayList.get(childPosition), mContext);
                bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Live Fragment");
            }
        });

        // A long press opens the same bottom sheet as the time chip and returns true to consume
        // the event.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Live_Fragment_BottomSheet bottomSheet = new Live_Fragment_BottomSheet();
                bottomSheet.Live_Fragment_BottomSheet(liveScheduleArrayList.get(0).liveschedule_schedule_arrayList.get(groupPosition).
                                liveScheduleScheduleShowsModelArrayList.get(childPosition),
                        mContext);
                bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Live Fragment");
                return true;
            }
        });

        return view;
    }

    /**
     * Holds the row's views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        private ImageView image;
        private TextView liveStreamTitle;
        private TextView title;
        private TextView hostname;
        private Chip time;
        private Chip live_now_chip;
    }
}
