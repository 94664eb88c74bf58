/*
 * Runs one search for the query passed in the arguments and shows the results in three horizontal
 * lists for tags, shows and episodes. onCreate reads the query, and onCreateView wires up the
 * lists and sends the request. The callback hands the same result list to all three adapters.
 * onResume titles the toolbar "Search".
 */
package com.ixdenia.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Search;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Search_Episodes_Adapter;
import com.ixdenia.mobile.adapter.Search_Shows_Adapter;
import com.ixdenia.mobile.adapter.Search_Tags_Adapter;

import java.util.ArrayList;

public class Search_Fragment extends Fragment {
    /**
     * Index 0 holds the URL template and index 1 the query that fills its placeholder.
     */
    private ArrayList<String> endpoint_data = new ArrayList<>();
    public View rootView;
    public View header;
    /**
     * One list is shared by the three adapters, and each receives the full result set.
     */
    private ArrayList<Model_Search> search_arraylist = new ArrayList<>();
    private String mQuery;
    private RecyclerView episodes_horiz_recycleView;
    private RecyclerView shows_horiz_recycleView;
    private RecyclerView tags_horiz_recycleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout linearLayout = nestedScrollView.findViewById(R.id.root_linear_layout);

        tags_horiz_recycleView = linearLayout.findViewById(R.id.tags_list);
        shows_horiz_recycleView = linearLayout.findViewById(R.id.shows_list);
        episodes_horiz_recycleView = linearLayout.findViewById(R.id.episodes_list);

        tags_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        shows_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        episodes_horiz_recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The field outlives the view, so it is cleared to keep a rebuilt view from appending a
        // second template and query.
        endpoint_data.clear();
        endpoint_data.add("https://api.podcasts.example/search/?q=%s");//0
        endpoint_data.add(mQuery);//1
        AppAsync appAsync = new AppAsync(getActivity(), endpoint_data);
        appAsync.execute();
        appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList response) {
                // Clearing first keeps results from an earlier load out of the lists.
                search_arraylist.clear();
                search_arraylist.addAll(response);

                // All three adapters receive the same list, so any split into tags, shows and
                // episodes happens inside them.
                tags_horiz_recycleView.setAdapter(new Search_Tags_Adapter(getActivity(), search_arraylist));
                shows_horiz_recycleView.setAdapter(new Search_Shows_Adapter(getActivity(), search_arraylist));
                episodes_horiz_recycleView.setAdapter(new Search_Episodes_Adapter(getActivity(), search_arraylist));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The activity is cast to MainActivity, so hosting this fragment elsewhere throws
        // ClassCastException.
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Search");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without arguments, getArguments() returns null, the NullPointerException is caught,
            // and mQuery stays null when it fills the search URL.
            mQuery = getArguments().getString("QUERY");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
