/*
 * Shows every tag of one show as a chip and opens a topic page when a chip is tapped. onCreate
 * reads the show id and names from the arguments, before onCreateView uses them. onCreateView logs
 * a view event, inflates a scroll layout with a chip header and requests the show's tags through
 * AppAsync; the listener passes them to createChips. Each chip opens a
 * Ministry_Fragment_Individual_Topic in the content container and adds the swap to the back stack.
 */
package com.ixdenia.mobile.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.mobile.activity.MainActivity;

import java.util.ArrayList;

/**
 * Class is used to display all topics (tags) of a show as chips
 */
public class Ministry_Fragment_AllTags extends Fragment
{
    public View rootView, header;
    private String hostName, showName;
    /**
     * These three are filled in onCreate, which runs before onCreateView, so the analytics keys
     * and the tag request can use them.
     */
    private Integer showId;
    private ArrayList<String> endpointdata = new ArrayList<>();
    private ArrayList<Model_Trending_Tags> all_tags = new ArrayList<>();
    private ChipGroup chipGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Log Event using Firebase/Facebook Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.clear();
        analyticsBundle.putInt("all_ministry_topics_view",1);
        // The show name itself is the key, so each show is counted under its own name.
        analyticsBundle.putInt(showName,1);
        mFirebaseAnalytics.logEvent("All_Ministry_Topics_View", analyticsBundle);

        AppEventsLogger facebooklogger = AppEventsLogger.newLogger(getActivity());
        Bundle facebookBundle = new Bundle();
        facebookBundle.clear();
        facebookBundle.putInt("all_ministry_topics_view",1);
        facebookBundle.putInt(showName,1);
        facebooklogger.logEvent("All Ministry Topics View", facebookBundle);

        // Initialize the view and layout
        rootView = inflater.inflate(R.layout.fragment_config, container, false);
        NestedScrollView rootScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout rootLayout = rootScrollView.findViewById(R.id.root_linear_layout);
        // The chip header is inflated separately and inserted at index 0 below, so the chips sit
        // above the rest of the root layout.
        View headerView = inflater.inflate(R.layout.tags_listitem, container, false);
        chipGroup = headerView.findViewById(R.id.tags_chip_group);

        // Get the tags of the show
        endpointdata = new ArrayList<>();
        // The request is the tags endpoint with a %s placeholder, followed by the show id as a
        // string.
        endpointdata.add("https://api.podcasts.example/shows/%s/tags");
        endpointdata.add(String.valueOf(showId));
        AppAsync async = new AppAsync(getActivity(), endpointdata);
        async.execute();

        async.setListener(new AppAsync.AppAsyncTaskListener()
        {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList list)
            {
                // The user has left this page already.
                if (!isAdded())
                {
                    return;
                }
                // The list is cleared before it is refilled, so it always holds only the latest
                // reply.
                all_tags.clear();
                all_tags.addAll((ArrayList<Model_Trending_Tags>) list);
                createChips(all_tags);
            }
        });

        // Add headerView
        rootLayout.addView(headerView,0);

        return rootView;
    }

    private void createChips(ArrayList<Model_Trending_Tags> all_tags)
    {
        // Set Montserrat as Font
        Typeface montserrat = ResourcesCompat.getFont(getActivity(), R.font.montserrat);

        // Only create chips if none exist yet
        if(chipGroup.getChildCount() == 0)
        {
            // Create chips
            for(int i=0; i<all_tags.size(); i++)
            {
                Model_Trending_Tags model_trending_tags = all_tags.get(i);
                final Chip chip = new Chip(getActivity());
                chip.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                chip.setTypeface(montserrat);
                chip.setText(model_trending_tags.title);
                chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                chip.setChipEndPadding(15f);
                // The spacing is set on every pass, but always to the same value.
                chipGroup.setChipSpacing(40);
                chipGroup.addView(chip);

                // OnClick for Chip
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Create new fragment
                        Ministry_Fragment_Individual_Topic topic = new Ministry_Fragment_Individual_Topic();
                        Bundle bundle = new Bundle();

                        // The topic fragment receives the tag and show details under these
                        // argument keys.
                        bundle.putInt("Tag_Id", model_trending_tags.tagId);
                        bundle.putString("Tag_Title", model_trending_tags.title);
                        bundle.putInt("Show_Id", showId);
                        bundle.putString("Host_Name", hostName);
                        bundle.putString("Show_Name", showName);
                        topic.setArguments(bundle);

                        // Display Next Page
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Replacing the content container and adding to the back stack lets Back
                        // return to this tag list.
                        transaction.replace(R.id.content,topic);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get showId, host name and show name from passed arguments
        try
        {
            // getInt returns 0 when the key is absent. If there are no arguments at all, the
            // exception is caught and the fields stay null.
            showId = getArguments().getInt("SHOWID");
            hostName = getArguments().getString("HOSTNAME");
            showName = getArguments().getString("SHOWNAME");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Updates the toolbar and its title
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle(showName + " - All Topics");
    }
}
