/*
 * Shows the live schedule as an expandable list. Each onCreateView logs a view event to Firebase
 * and Facebook, fetches the schedule through AppAsync, and sets a new adapter over the results
 * when the callback arrives. onCreate casts getActivity() to MainActivity to set its toolbar, so
 * this fragment must be hosted by that activity.
 */
package com.ixdenia.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_LiveSchedule;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Live_ScheduleExpandableList_Adapter;

import java.util.ArrayList;

public class Live_Fragment extends Fragment{

    private ExpandableListView liveList;
    /**
     * Carries the single endpoint handed to AppAsync; both lists are replaced on each
     * onCreateView.
     */
    private ArrayList<String> endpoint_data = new ArrayList<>();
    private ArrayList<Model_LiveSchedule> liveschedule_arraylist = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle mBundle = new Bundle();
        mBundle.clear();
        mBundle.putInt("live_view", 1);
        // Firebase gets the event name Live_View and Facebook gets "Live View" with a space, each
        // with live_view set to 1.
        mFirebaseAnalytics.logEvent("Live_View", mBundle);

        //Facebook Analytics
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle facebookBundle = new Bundle();
        facebookBundle.clear();
        facebookBundle.putInt("live_view", 1);
        logger.logEvent("Live View", facebookBundle);


        View rootView = inflater.inflate(R.layout.live_fragment, container, false);

        LinearLayout root = rootView.findViewById(R.id.root_nested_scroll_view);
        liveList = root.findViewById(R.id.live_shows_list);

        // A view rebuilt from the back stack loads with fresh lists.
        endpoint_data = new ArrayList<>();
        liveschedule_arraylist = new ArrayList<>();
        endpoint_data.add("https://api.showcast.example/live-schedule");
        AppAsync async = new AppAsync(getActivity(), endpoint_data);
        async.execute();
        async.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList data) {

                // Appends the fetched schedule to the fresh list and builds a new adapter over it;
                // the adapter is also given liveList itself.
                liveschedule_arraylist.addAll(data);
                liveList.setAdapter(new Live_ScheduleExpandableList_Adapter(getActivity(), liveschedule_arraylist, liveList));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity)getActivity()).setToolbarTitle("Live");
    }

}
