/*
 * Shows one topic's trending items as a vertical list placed at the top of a shared scroll layout.
 * onCreate copies the tag, show and name arguments into fields. onCreateView then logs two events
 * to both Firebase and Facebook, requests the first page of the tag's items and, when a show is
 * set, chains a second request for that show's items under the same tag. The adapter is built only
 * in the inner callback, so it receives both lists together with the show id and names. onResume
 * sets the toolbar title from the host name and tag title.
 */
package com.ixdenia.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Ministry_Individual_Topic_Adapter;

import java.util.ArrayList;

public class Ministry_Fragment_Individual_Topic extends Fragment {

    public View rootView;
    public View header;
    private RecyclerView vert_recycleView;

    /**
     * Each request list holds a URL template with %s placeholders first, followed by the values
     * for those placeholders in order.
     */
    private ArrayList<String> endpointdata = new ArrayList<>();
    private ArrayList<String> show_endpointdata = new ArrayList<>();

    private Integer tagId;
    private Integer showId;
    private String hostName;
    private String tagTitle;
    private String showName;

    /**
     * arrayList holds the tag-wide results and show_arrayList the show-specific ones; both are
     * passed to the adapter.
     */
    private ArrayList<Model_Trending_Individual> arrayList = new ArrayList<>();
    private ArrayList<Model_Trending_Individual> show_arrayList = new ArrayList<>();

    private AppEventsLogger facebooklogger;//FB Analytics
    private Bundle facebookBundle = new Bundle();//FB Analytics
    private FirebaseAnalytics mFirebaseAnalytics;//Firebase Analytics
    private Bundle analyticsBundle = new Bundle();//Firebase Analytics

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //FB Analytics - Start
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        analyticsBundle.clear();
        // The event key joins show and tag, e.g. show 12 and tag "Prayer" give "showId-12-Prayer".
        // The fields are set in onCreate, which runs before this method, and they print as "null"
        // when no arguments were given.
        analyticsBundle.putInt("showId-"+showId+"-"+tagTitle, 1);
        analyticsBundle.putString("ministry_topic_selected", "showId-"+showId+"-"+tagTitle);
        mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
        //FaceBook
        facebookBundle.clear();
        facebookBundle.putInt("showId-"+showId+"-"+tagTitle, 1);
        facebookBundle.putString("ministry_topic_selected", "showId-"+showId+"-"+tagTitle);
        facebooklogger.logEvent("Topic", facebookBundle);

        //Ministry Topics View
        //Firebase Analytics
        analyticsBundle.clear();
        analyticsBundle.putInt("showId-"+showId+"-"+tagTitle, 1);
        mFirebaseAnalytics.logEvent("Ministry_Topics_View", analyticsBundle);
        //FaceBook
        facebookBundle.clear();
        facebookBundle.putInt("showId-"+showId+"-"+tagTitle, 1);
        facebooklogger.logEvent("Ministry Topics View", facebookBundle);
        //FB Analytics - End

        rootView = inflater.inflate(R.layout.fragment_config, container, false);
        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout linearLayout = nestedScrollView.findViewById(R.id.root_linear_layout);
        // The list is created in code rather than inflated, and it is inserted into the layout
        // further down.
        vert_recycleView = new RecyclerView(getActivity());

        // A view rebuilt from the back stack loads with fresh lists.
        endpointdata = new ArrayList<>();
        show_endpointdata = new ArrayList<>();
        arrayList = new ArrayList<>();
        show_arrayList = new ArrayList<>();

        // The values follow the template's placeholders: tag id, page size 10 and zero-based page
        // 0, so only the first page is requested.
        endpointdata.add("https://api.podcasts.example/trending/tags/%s?pageSize=%s&zeroBasedPageNumber=%s");
        endpointdata.add(String.valueOf(tagId));
        endpointdata.add("10");
        endpointdata.add("0");

        AppAsync appAsyncTask = new AppAsync(getActivity(), endpointdata);
        appAsyncTask.execute();

        appAsyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList response) {
                // Tag results are appended first; nothing reads this list until the show request
                // below returns and builds the adapter.
                arrayList.addAll(response);

                // Show-specific results are loaded only when a show is selected
                if(showId != null && showId != 0)
                {
                    // This uses the same layout as the tag request with the show id added after
                    // the tag id, e.g. tag 7 and show 12 fill the path as 7/12.
                    show_endpointdata.add("https://api.podcasts.example/trending/tags/%s/%s?pageSize=%s&zeroBasedPageNumber=%s");
                    show_endpointdata.add(String.valueOf(tagId));
                    show_endpointdata.add(String.valueOf(showId));
                    show_endpointdata.add("10");
                    show_endpointdata.add("0");

                    AppAsync show_appAsyncTask = new AppAsync(getActivity(), show_endpointdata);
                    show_appAsyncTask.execute();
                    show_appAsyncTask.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList response) {
                            show_arrayList.addAll(response);
                            // The adapter is built here rather than after the first load, so it is
                            // created once with both lists filled.
                            vert_recycleView.setAdapter(new Ministry_Individual_Topic_Adapter(getActivity(),
                                    arrayList,
                                    show_arrayList,
                                    showId,
                                    hostName,
                                    showName));
                        }
                    });
                }
            }
        });
        // The layout manager is set right away, outside the callbacks, so the list can lay out as
        // soon as an adapter arrives.
        vert_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int left = 30;
        int top = 0;
        int right = 0;
        int bottom = 50;
        // setMargins takes pixels: 30 on the left and 50 below, none on top or right.
        lparams.setMargins(left, top, right, bottom);// Marginleft, top, right, bottom

        vert_recycleView.setLayoutParams(lparams);
        // Scrolling is left to the enclosing NestedScrollView, so the list does not scroll on its
        // own inside it.
        vert_recycleView.setNestedScrollingEnabled(false);
        // Index 0 places the list above any children the layout file already holds.
        linearLayout.addView(vert_recycleView, 0);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so the show request in onCreateView is skipped
        // and the event keys contain "null".
        if (getArguments() != null) {
            try {
                tagId = getArguments().getInt("Tag_Id");
                // Bundle.getInt returns 0 for a missing key, and onCreateView treats 0 the same as
                // no show.
                showId = getArguments().getInt("Show_Id");
                hostName = getArguments().getString("Host_Name");
                tagTitle = getArguments().getString("Tag_Title");
                showName = getArguments().getString("Show_Name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // The host activity is cast to MainActivity, so any other host throws ClassCastException.
        // The title joins host name and tag title, e.g. "Host - Topic", and a null part prints as
        // "null".
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle(hostName + " - " + tagTitle);
    }
}
