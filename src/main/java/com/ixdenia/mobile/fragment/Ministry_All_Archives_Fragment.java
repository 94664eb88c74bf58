/*
 * Lists all full episodes of one show in a vertical RecyclerView. onCreate reads the show id,
 * title, host data and slug from the fragment arguments, falls back to the activity intent, and
 * sets the toolbar title. onCreateView, which runs after onCreate, logs a view event to Firebase
 * and Facebook and builds the endpoint parameters. It passes them with the adapter to
 * FragmentConfiguration and places the returned list at the top of the layout.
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
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_ShowIndividual_Full;
import com.ixdenia.android.ui.FragmentConfiguration;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Ministry_All_Archives_Adapter;

import java.util.ArrayList;

public class Ministry_All_Archives_Fragment extends Fragment {

    private FragmentConfiguration fragmentConfiguration = new FragmentConfiguration();

    /**
     * Holds the URL template followed by the values for its three %s slots, in order.
     */
    private ArrayList<String> endpoint_data = new ArrayList<>();
    /**
     * The same list object goes to the adapter and to onCreateVerticalRecycleView, so both see the
     * same episodes.
     */
    private ArrayList<Model_ShowIndividual_Full> archives_arraylist = new ArrayList<>();
    private Integer show_id;
    private String title, hostImage, hostName, slug;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Instantiate a FirebaseAnalytics instance
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Log the view event
        Bundle bundle = new Bundle();
        bundle.clear();
        // The key joins slug and show id, so slug "grace" with show id 42 logs "grace-42" with
        // value 1.
        bundle.putInt(slug + "-" + String.valueOf(show_id), 1);
        bundle.putInt("ministry_archives_view", 1);
        mFirebaseAnalytics.logEvent("Ministry_Archives_View", bundle);

        // Instantiate a Facebook Logger
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        // Log the view event
        Bundle facebookBundle = new Bundle();
        facebookBundle.clear();
        facebookBundle.putInt(slug + "-" + String.valueOf(show_id), 1);
        facebookBundle.putInt("ministry_archives_view", 1);
        logger.logEvent("Ministry Archives View", facebookBundle);

        View rootView = inflater.inflate(R.layout.fragment_config, container, false);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout parent = nestedScrollView.findViewById(R.id.root_linear_layout);

        // Load all data from API; a rebuilt view starts from an empty list again
        archives_arraylist.clear();
        endpoint_data.clear();
        // The template's slots take the show id, zero-based page 0 and page size 100, so one
        // request asks for the first 100 episodes.
        endpoint_data.add("https://api.audiocast.example/shows/%s/full-episodes?zeroBasedPageNumber=%s&pageSize=%s");
        endpoint_data.add(String.valueOf(show_id));
        endpoint_data.add("0");
        endpoint_data.add("100");

        final Ministry_All_Archives_Adapter adapter = new Ministry_All_Archives_Adapter(getActivity(), archives_arraylist, show_id, hostImage, hostName, title, slug);

        RecyclerView SingleRowRecycleView = fragmentConfiguration.onCreateVerticalRecycleView(getActivity(), endpoint_data, archives_arraylist, adapter);
        // Scrolls the new list back to its first item.
        SingleRowRecycleView.smoothScrollToPosition(0);

        // Index 0 puts the list before any other child of root_linear_layout.
        parent.addView(SingleRowRecycleView, 0);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get extra data passed to the fragment, falling back to the activity intent
        try{

            // getInt returns 0 for a missing key. A null arguments bundle throws here and sends
            // every field to the intent fallback, where getIntExtra also defaults to 0.
            show_id = getArguments().getInt("SHOWID");
            title = getArguments().getString("TITLE");
            hostImage = getArguments().getString("HOSTIMAGE");
            hostName = getArguments().getString("HOSTNAME");
            slug = getArguments().getString("SLUG");

        }catch (Exception ex){

            show_id = getActivity().getIntent().getIntExtra("SHOWID", 0);
            title = getActivity().getIntent().getStringExtra("TITLE");
            hostImage = getActivity().getIntent().getStringExtra("HOSTIMAGE");
            hostName = getActivity().getIntent().getStringExtra("HOSTNAME");
            slug = getActivity().getIntent().getStringExtra("SLUG");

        }

        // Hide toolbar
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        // Show toolbar title
        ((MainActivity) getActivity()).setToolbarTitle(title + " " + "Archives");

    }
}
