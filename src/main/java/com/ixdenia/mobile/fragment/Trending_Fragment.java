/*
 * Lists trending items in a vertical RecyclerView that is placed inside the shared scrolling
 * layout. onCreateView logs a view event to both analytics loggers and requests one page of the
 * trending endpoint through AppAsync. When the data arrives, it is appended to trending_tags and a
 * new Trending_Adapter is set on the list.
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
import com.ixdenia.android.model.Model_Trending;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Trending_Adapter;

import java.util.ArrayList;

public class Trending_Fragment extends Fragment {

    public View rootView;
    public View header;
    private RecyclerView vert_recycleView;
    private ArrayList<String> endpointdata = new ArrayList<>();
    /**
     * Backs the adapter; it is reset on each view creation and filled by the fetch callback.
     */
    private ArrayList<Model_Trending> trending_tags = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("trending_topics_view", 1);
        mFirebaseAnalytics.logEvent("Trending_Topics_View", bundle);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle eventBundle = new Bundle();
        eventBundle.clear();
        eventBundle.putInt("trending_topics_view", 1);
        logger.logEvent("Trending Topics View", eventBundle);

        rootView = inflater.inflate(R.layout.fragment_config, container, false);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout linearLayout = nestedScrollView.findViewById(R.id.root_linear_layout);

        vert_recycleView = new RecyclerView(getActivity());

        // A view rebuilt from the back stack loads with fresh lists.
        endpointdata = new ArrayList<>();
        trending_tags = new ArrayList<>();
        // URL template followed by its page size and zero-based page number
        endpointdata.add("https://content-api.example/trending/?pageSize=%s&zeroBasedPageNumber=%s");
        // Asks for the first page of ten items; no later page is requested anywhere in this class.
        endpointdata.add("10");
        endpointdata.add("0");

        AppAsync appAsync = new AppAsync(getActivity(), endpointdata);
        appAsync.execute();
        appAsync.setListener(new AppAsync.AppAsyncTaskListener() {

            @Override
            public void onPostExecuteConcluded(String result, ArrayList data) {
                // Items are appended, and a fresh adapter is then built over the whole list on
                // each callback.
                trending_tags.addAll(data);
                vert_recycleView.setAdapter(new Trending_Adapter(getActivity(), trending_tags));
            }
        });

        // The layout manager is set before any data arrives, so the adapter can be attached as
        // soon as the callback runs.
        vert_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Values are in pixels: 30 on the left and 50 at the bottom.
        layoutParams.setMargins(30, 0, 0, 50);
        vert_recycleView.setLayoutParams(layoutParams);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, and this list
        // sizes itself to fit all of its rows.
        vert_recycleView.setNestedScrollingEnabled(false);


        // Index 0 puts the list at the top of the scrolling layout.
        linearLayout.addView(vert_recycleView, 0);


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The casts require a MainActivity host; the title matches the one on the all-tags screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Trending");


    }
}
