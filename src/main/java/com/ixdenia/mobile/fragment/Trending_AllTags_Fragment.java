/*
 * Shows every trending tag as a chip under an "All Tags" header. onCreateView logs a view event to
 * both analytics loggers and starts an AppAsync fetch of the tags endpoint. It builds the header
 * through FragmentConfiguration and stacks the header and an inflated chip group in the scrolling
 * layout. When the fetch completes, the results replace all_tags and createChips adds one chip per
 * tag. Tapping a chip swaps in Trending_Individual_Fragment for that tag's id and adds the swap to
 * the back stack, so pressing back rebuilds this view and fetches again.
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
import com.ixdenia.android.ui.FragmentConfiguration;
import com.ixdenia.mobile.activity.MainActivity;

import java.util.ArrayList;

public class Trending_AllTags_Fragment extends Fragment {


    public View rootView;
    public View header;
    private ChipGroup chipGroup;
    private FragmentConfiguration fragmentConfiguration = new FragmentConfiguration();
    private ArrayList<String> headers = new ArrayList<>();
    private ArrayList<String> endpointdata = new ArrayList<>();


    /**
     * Holds the latest fetched tags; the fetch callback clears it before refilling it.
     */
    private ArrayList<Model_Trending_Tags> all_tags = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("all_topics_view", 1);
        mFirebaseAnalytics.logEvent("All_Topics_View", bundle);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        Bundle eventBundle = new Bundle();
        eventBundle.clear();
        eventBundle.putInt("all_topics_view", 1);
        logger.logEvent("All Topics View", eventBundle);

        rootView = inflater.inflate(R.layout.fragment_config, container, false);

        NestedScrollView nestedScrollView = rootView.findViewById(R.id.root_nested_scroll_view);
        LinearLayout linearLayout = nestedScrollView.findViewById(R.id.root_linear_layout);

        // Inflated without attaching to the container so that it can be inserted below the header
        // at a fixed index.
        View view = inflater.inflate(R.layout.tags_listitem, container, false);
        chipGroup = view.findViewById(R.id.tags_chip_group);

        // A view rebuilt from the back stack loads with fresh lists.
        endpointdata = new ArrayList<>();
        headers = new ArrayList<>();
        endpointdata.add("https://content-api.example/trending/tags");

        // The endpoint list holds a single URL with no parameters, unlike the paged trending
        // request.
        AppAsync appAsync = new AppAsync(getActivity(), endpointdata);
        appAsync.execute();
        appAsync.setListener(new AppAsync.AppAsyncTaskListener() {

            @Override
            public void onPostExecuteConcluded(String result, ArrayList data) {
                // The user has left this page already.
                if (!isAdded()) {
                    return;
                }

                // Clearing first keeps tags from being duplicated if the callback fires more than
                // once on the same fragment.
                all_tags.clear();
                all_tags.addAll(data);

                createChips(all_tags);

            }
        });


        headers.add("All Tags");

        // The header is built from the headers list, which holds only "All Tags" by this point.
        header = fragmentConfiguration.onCreateHeaderView(getActivity(), headers, true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Values are in pixels: 100 above the header and 50 below it.
        layoutParams.setMargins(0, 100, 0, 50);
        header.setLayoutParams(layoutParams);

        // Index 0 puts the header first and index 1 puts the chip group directly under it.
        linearLayout.addView(header, 0);
        linearLayout.addView(view, 1);


        return rootView;
    }

    private void createChips(ArrayList<Model_Trending_Tags> all_tags) {

        // The font is loaded once per call and shared by every chip.
        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.montserrat);

        for (int i = 0; i < all_tags.size(); i++) {

            final Model_Trending_Tags model_trending_tags = all_tags.get(i);

            // Each chip shows the tag title and keeps its own model reference for the click
            // handler below.
            Chip chip = new Chip(getActivity());
            chip.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
            chip.setTypeface(typeface);
            chip.setText(model_trending_tags.title);
            chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            chip.setChipEndPadding(15);
            // Pixel spacing between chips; it is set on the group again in each pass with the same
            // value.
            chipGroup.setChipSpacing(40);

            chipGroup.addView(chip);

            // Replaces the content container with the tag's page, passing tagId as "Tag_Id";
            // addToBackStack lets back return here.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new Trending_Individual_Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Tag_Id", model_trending_tags.tagId);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });


        }


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The cast requires a MainActivity host; this screen shows the action bar rather than going
     * through hideToolbar.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).setToolbarTitle("Trending");


    }


}
