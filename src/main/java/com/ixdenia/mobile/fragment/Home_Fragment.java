/*
 * Builds the home screen: a header pager of primary shows above a grid of all ministries, filled
 * by two AppAsync requests run in a chain. The second request starts only from the first one's
 * callback, and its own callback attaches the grid and starts a timer that advances the header
 * every five seconds. A running timer is cancelled when a new one starts or when the view is
 * destroyed, and the page position lives in static fields shared by every instance. On each resume
 * the toolbar is shown with the title "Home" and a two-step showcase tour is started.
 */
package com.ixdenia.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_AllMinistries;
import com.ixdenia.android.model.Model_Shows;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.All_AllMinistries_Adapter;
import com.ixdenia.mobile.adapter.Featured_PrimaryShows_Adapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class Home_Fragment extends Fragment {

    public View rootView;
    private RecyclerView list;
    private All_AllMinistries_Adapter mAllMinistriesAdapter;
    public View header;
    private ViewPager headerPager;
    private Featured_PrimaryShows_Adapter mAdapter;
    /**
     * Request lists: each holds the single endpoint passed to AppAsync.
     */
    private ArrayList<String> primary_shows_endpoint_data = new ArrayList<>();
    private ArrayList<String> all_ministries_endpoint_data = new ArrayList<>();
    /**
     * Result lists handed to the adapters; each callback clears and refills them.
     */
    private ArrayList<Model_Shows> primary_shows_arraylist = new ArrayList<>();
    private ArrayList<Model_AllMinistries> all_ministries_array_list = new ArrayList<>();
    private LinearLayout rootLinLayout;
    private Integer columns;
    private Timer swipeTimer;
    /**
     * Static, so a new Home_Fragment continues the header swipe from where the previous instance
     * stopped.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;


    public Home_Fragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        rootLinLayout = rootView.findViewById(R.id.root_linear_layout);
        headerPager = (ViewPager) rootLinLayout.findViewById(R.id.pager);
        list = (RecyclerView) rootLinLayout.findViewById(R.id.all_ministries_recycleview);

        // The column count comes from integer resources chosen by orientation and is given to both
        // the grid and the header adapter.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = getResources().getInteger(R.integer.landscape_gallery_columns);
        } else {
            columns = getResources().getInteger(R.integer.gallery_columns);
        }

        list.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        // A view rebuilt from the back stack loads with fresh request lists.
        primary_shows_endpoint_data = new ArrayList<>();
        all_ministries_endpoint_data = new ArrayList<>();

        //Loads Primary Shows
        primary_shows_endpoint_data.add("https://api.showfeed.example/shows/primary"); //PrimaryShows
        AppAsync appAsync = new AppAsync(getActivity(), primary_shows_endpoint_data);
        appAsync.execute();
        appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList endpoint_current_livedata) {
                // The view is gone (the user left Home); the next onCreateView loads again.
                if (getView() == null) {
                    return;
                }
                // The result list is cast unchecked; its elements are whatever AppAsync produced
                // for this endpoint.
                primary_shows_arraylist.clear();
                primary_shows_arraylist.addAll((ArrayList<Model_Shows>) endpoint_current_livedata);
                // Keeps pages built on each side up to the number of shows, so with 4 shows all
                // pages stay alive while swiping.
                headerPager.setOffscreenPageLimit(primary_shows_arraylist.size());
                mAdapter = new Featured_PrimaryShows_Adapter(getActivity(), primary_shows_arraylist, columns);
                headerPager.setAdapter(mAdapter);

                // Chained here instead of started in parallel, so mAdapter already exists when the
                // inner callback calls notifyDataSetChanged on it.
                all_ministries_endpoint_data.add("https://api.showfeed.example/all-ministries"); //All Ministries
                AppAsync appAsync = new AppAsync(getActivity(), all_ministries_endpoint_data);
                appAsync.execute();
                appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                    @Override
                    public void onPostExecuteConcluded(String result, ArrayList endpoint_current_livedata) {
                        // The view is gone: no timer is started for it, and the next
                        // onCreateView loads again and starts the swipe.
                        if (getView() == null) {
                            return;
                        }
                        all_ministries_array_list.clear();
                        all_ministries_array_list.addAll((ArrayList<Model_AllMinistries>) endpoint_current_livedata);
                        mAllMinistriesAdapter = new All_AllMinistries_Adapter(getActivity(), all_ministries_array_list, R.layout.fragment_allministries_listitem);
                        list.setAdapter(mAllMinistriesAdapter);
                        // The swipe starts only once both lists have loaded.
                        startViewPager();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Starts the header auto-swipe: a Timer thread fires every 5000 ms after a first 5000 ms wait
     * and posts Update to a Handler, so the page change runs on the thread that created the
     * handler, here the thread of the AppAsync callback.
     */
    private void startViewPager() {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                if (currentPage == NUM_PAGES) {
                     currentPage = 0;
                }
                // Wraps after the last page: with 3 shows, currentPage runs 0, 1, 2, and on
                // reaching 3 it resets to 0.
                if (currentPage == primary_shows_arraylist.size()) {
                    currentPage = 0;
                }
                // Shows currentPage and then advances it, so the next tick targets the following
                // page.
                headerPager.setCurrentItem(currentPage++, true);
            }
        };

        // A load that finished for an earlier view may have started a timer already.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 5000, 5000);

        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any drag or animated scroll resets the next auto-swipe target to the page after
                // the one being scrolled from: while on page 1, the next tick goes to page 2.
                currentPage = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the pager's view is destroyed; the next onCreateView starts a new
        // timer after its loads finish.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the column count for the new orientation, gives the grid a new layout manager
        // and sets mAdapter on the pager again; other orientation values change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                columns = getResources().getInteger(R.integer.gallery_columns);
                list.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                headerPager.setAdapter(mAdapter);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                columns = getResources().getInteger(R.integer.landscape_gallery_columns);
                list.setLayoutManager(new GridLayoutManager(getActivity(), columns));
                headerPager.setAdapter(mAdapter);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Home");

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // Sequence id "1" names this tour for the showcase library; its first step targets the
        // first child of the root layout, and its second the first child of MainActivity's bar.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "1");

        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(rootLinLayout.getChildAt(0))
                .setDismissText("Next")
                .setTitleText("Extras")
                .setContentText("Long press each item to access additional options")
                .withRectangleShape(true)
                .setMaskColour(getResources().getColor(R.color.colorAccent))
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentTextColor(getResources().getColor(R.color.white))
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(((MainActivity) getActivity()).bar.getChildAt(0))
                .setTitleText("Streamlined Navigation")
                .setContentText("Tap the icon to navigate to other portions of the app")
                .setDismissText("Next")
                .setMaskColour(getResources().getColor(R.color.colorAccent))
                .setTitleTextColor(getResources().getColor(R.color.white))
                .setContentTextColor(getResources().getColor(R.color.white))
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        // The end of the tour is announced by broadcast with action
                        // com.ixdenia.showcase.dismissed.
                        sendShowCaseDismmissedBroadcast();
                    }
                })
                .build());

        sequence.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        System.out.println("Comes Here Home");
        // Only request code 3 with RESULT_OK reaches the second message; any other result prints
        // just the first.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            System.out.println("Comes Here");
        }
    }

    /**
     * Needs the fragment attached, since it sends through getActivity().
     */
    private void sendShowCaseDismmissedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.ixdenia.showcase.dismissed");
        getActivity().sendBroadcast(intent);
    }
}
