/*
 * Shows trending episodes for one tag, and optionally for one show within that tag, in a vertical
 * RecyclerView built in code and placed at the top of a scrolling layout. onCreateView reads the
 * Tag_Id and Show_Id arguments and requests the tag's first page of ten. On that result it either
 * sets Trending_Individual_Adapter directly or, when the show id is nonzero, chains a second
 * request and sets Trending_Individual_wShow_Adapter with both lists. onResume casts the host to
 * MainActivity to show its action bar and set the title.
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

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Trending_Individual_Adapter;
import com.ixdenia.mobile.adapter.Trending_Individual_wShow_Adapter;

import java.util.ArrayList;

public class Trending_Individual_Fragment extends Fragment {

    public View rootView;
    public View header;
    private RecyclerView vert_recycleView;
    /**
     * Stays null only when the fragment has no arguments; Bundle.getInt returns 0 for a missing
     * key, so 0 means no show was given.
     */
    private Integer showId;
    /**
     * Null when there are no arguments, which String.valueOf turns into the text "null" in the
     * request.
     */
    private Integer tagId;
    /**
     * Request arguments: a URL template followed by its values in the order of its %s
     * placeholders.
     */
    private ArrayList<String> endpointdata = new ArrayList<>();
    private ArrayList<String> show_endpointdata = new ArrayList<>();
    private ArrayList<Model_Trending_Individual> tag_arrayList = new ArrayList<>();
    private ArrayList<Model_Trending_Individual> show_arrayList = new ArrayList<>();

    public Trending_Individual_Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments both ids stay null and only the tag request runs.
        if (getArguments() != null) {
            try {
                tagId = (getArguments().getInt("Tag_Id"));
                showId = (getArguments().getInt("Show_Id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rootView = inflater.inflate(R.layout.fragment_config, container, false);

        NestedScrollView scroll_root = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout root = scroll_root.findViewById(R.id.root_linear_layout);
        // The list is created here rather than in the layout and inserted into root further down.
        vert_recycleView = new RecyclerView(getActivity());
        // A view rebuilt from the back stack loads with fresh lists.
        endpointdata = new ArrayList<>();
        show_endpointdata = new ArrayList<>();
        tag_arrayList = new ArrayList<>();
        show_arrayList = new ArrayList<>();
        // Page size 10 and zero-based page 0 ask for the first ten trending items of the tag.
        endpointdata.add("https://api.audio-platform.example/trending/tags/%s?pageSize=%s&zeroBasedPageNumber=%s");
        endpointdata.add(String.valueOf(tagId));
        endpointdata.add("10");
        endpointdata.add("0");
        AppAsync trendingTags = new AppAsync(getActivity(), endpointdata);
        trendingTags.execute();
        trendingTags.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String message, ArrayList data) {
                // Kept in a field so the show adapter can receive it alongside the second result.
                tag_arrayList.addAll(data);
                // Example: Show_Id 0 or absent gives the single-list adapter; Show_Id 7 starts the
                // second request.
                if (showId != null) {
                    if (showId != 0) {
                        // Same paging as the tag request, with the show id added after the tag id.
                        show_endpointdata.add("https://api.audio-platform.example/trending/tags/%s/%s?pageSize=%s&zeroBasedPageNumber=%s");
                        show_endpointdata.add(String.valueOf(tagId));
                        show_endpointdata.add(String.valueOf(showId));
                        show_endpointdata.add("10");
                        show_endpointdata.add("0");
                        // Started only inside the first listener, so the show adapter is built
                        // after both lists have arrived.
                        AppAsync trendingTags = new AppAsync(getActivity(), show_endpointdata);
                        trendingTags.execute();
                        trendingTags.setListener(new AppAsync.AppAsyncTaskListener() {
                            @Override
                            public void onPostExecuteConcluded(String message, ArrayList data) {
                                show_arrayList.addAll(data);
                                // The adapter is set only here, so the list stays empty until both
                                // requests finish.
                                vert_recycleView.setAdapter(new Trending_Individual_wShow_Adapter(getActivity(), tag_arrayList, show_arrayList));
                            }
                        });
                    } else
                        vert_recycleView.setAdapter(new Trending_Individual_Adapter(getActivity(), tag_arrayList));
                } else
                    vert_recycleView.setAdapter(new Trending_Individual_Adapter(getActivity(), tag_arrayList));
            }
        });


        // Set at once, before any adapter exists; the listeners attach the adapter later.
        vert_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        /** ****** Layout params *******/
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels: 30 on the left and 50 at the bottom.
        layoutParams.setMargins(30, 0, 0, 50);
        vert_recycleView.setLayoutParams(layoutParams);
        // Lets the surrounding NestedScrollView do all scrolling, with the list measured at full
        // height.
        vert_recycleView.setNestedScrollingEnabled(false);
        // Index 0 puts the list above every other child already in root.
        root.addView(vert_recycleView, 0);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every resume, so returning to this fragment shows the action bar again and resets
     * the title to "Trending"; the host must be MainActivity or the cast fails.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).setToolbarTitle("Trending");
    }

}
