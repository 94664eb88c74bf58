package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_Search;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.ixdenia.mobile.fragment.Search_Fragment_Shows_BottomSheet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the show results of the first Model_Search entry. A null or empty result still gives one
 * row, so the no-content card appears. A click opens Ministry_Fragment for the show's latest
 * episode, and a long press opens a show bottom sheet. mContext must be a MainActivity, because
 * every fragment transaction here casts it to one.
 */
public class Search_Shows_Adapter extends RecyclerView.Adapter<Search_Shows_Adapter.ViewHolder> {
    private ArrayList<String> bottomsheet_show_endpoint = new ArrayList<>();
    private ArrayList<Model_ShowIndividual> bottomsheet_show_array_list = new ArrayList<>();
    private AppAsync async;
    private Context mContext;
    /**
     * Only element 0 of this list is ever read. Any later entries are ignored.
     */
    private ArrayList<Model_Search> search_arraylist;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();

    public Search_Shows_Adapter(Context mContext, ArrayList<Model_Search> search_arraylist) {
        this.mContext = mContext;
        this.search_arraylist = search_arraylist;
    }

    //Inflate the .xml card design, and pass it IN to the ViewHolder class
    @Override
    public Search_Shows_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_small_card, parent, false);
        return new Search_Shows_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // This guard must match getItemCount. When it fails, getItemCount reports one row and this
        // bind changes nothing, so that row stays as the layout inflates it, which is the
        // no-content placeholder.
        if (search_arraylist != null && !search_arraylist.isEmpty() && !search_arraylist.get(0).shows.showResults.isEmpty()) {
            // The whole search entry is captured here, not one show. The listeners below look up
            // the show by the holder's adapter position when they run, not by the position bound
            // now.
            final Model_Search model = search_arraylist.get(0);

            //Create instances of loggers
            facebooklogger = AppEventsLogger.newLogger(mContext);
            // The loggers are only assigned during a bind, and the click listener depends on that
            // having happened first.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

            //Showing the container
            viewHolder.noContentContainer.setVisibility(View.GONE);
            // Both visibilities are set because a recycled holder may arrive in either state.
            viewHolder.dataContainer.setVisibility(View.VISIBLE);

            //Listing the program logo through its url
            Picasso.with(mContext).load(model.shows.showResults.get(viewHolder.getAdapterPosition()).imageUrl).into(viewHolder.image);
            //Listing the host name and associated ministry beneath the logo
            viewHolder.hostname.setText(model.shows.showResults.get(viewHolder.getAdapterPosition()).subTitle);
            //The ministry name of the program
            viewHolder.ministryname.setText(model.shows.showResults.get(viewHolder.getAdapterPosition()).title);

            //When the card is long clicked, showing the bottom sheet layout options.
            viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    getBottomSheetArrays(model.shows.showResults.get(viewHolder.getAdapterPosition()).showId);
                    return true;
                }
            });

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bundles are shared fields. Clearing them keeps keys from an earlier
                    // click out of this event.
                    analyticsBundle.clear();
                    // The key holds the show id and its latest episode id. For example, showId 12
                    // and latestEpisodeId 34 give "showId-12-episodeId-34" with value 1.
                    analyticsBundle.putInt("showId-" + model.shows.showResults.get(viewHolder.getAdapterPosition()).showId + "-episodeId-" + model.shows.showResults.get(viewHolder.getAdapterPosition()).latestEpisodeId, 1);
                    analyticsBundle.putInt("Show", 1);
                    mFirebaseAnalytics.logEvent("Search_Selected", analyticsBundle);
                    facebookBundle.clear();
                    facebookBundle.putInt("showId-" + model.shows.showResults.get(viewHolder.getAdapterPosition()).showId + "-episodeId-" + model.shows.showResults.get(viewHolder.getAdapterPosition()).latestEpisodeId, 1);
                    facebookBundle.putInt("Show", 1);
                    facebooklogger.logEvent("Search Selected", facebookBundle);
                    // Both events are logged before the ids are checked, so a show whose
                    // latestEpisodeId is null is still logged but opens nothing.
                    loadMinistryFrag(model.shows.showResults.get(viewHolder.getAdapterPosition()).showId, model.shows.showResults.get(viewHolder.getAdapterPosition()).latestEpisodeId);
                }
            });
        }
    }

    //Getting the array list's total items and telling the recycler view to show an item size of them
    //Else if list is null or empty return 1, which will then load the No Content Layout card
    @Override
    public int getItemCount() {
        // A minimum of 1 keeps the placeholder row visible when there are no show results.
        if (search_arraylist != null && !search_arraylist.isEmpty() && !search_arraylist.get(0).shows.showResults.isEmpty()) {
            return search_arraylist.get(0).shows.showResults.size();
        } else {
            return 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //Card items
        private ImageView image;
        private TextView hostname;
        private TextView ministryname;
        private CardView cardView;

        //No Content Layout
        private LinearLayout noContentContainer;
        private LinearLayout dataContainer;

        public ViewHolder(View view) {
            super(view);
            //Logo
            image = view.findViewById(R.id.card_image);
            //Host name of this specific ministry show
            hostname = view.findViewById(R.id.card_title);
            //Ministry name of this show
            ministryname = view.findViewById(R.id.card_header);
            //Card View to be clicked
            cardView = view.findViewById(R.id.card_view);

            //The No Content layout
            noContentContainer = view.findViewById(R.id.no_content_container);
            //Container shown when show results exist
            dataContainer = view.findViewById(R.id.data_container);
        }

    }

    /**
     * Fetches the show and opens the show bottom sheet with the first result. Unlike the episode
     * sheet, no episode id is passed.
     */
    private void getBottomSheetArrays(Integer showID) {
        // Clearing the list makes it hold exactly the template plus the two values for this
        // request.
        bottomsheet_show_endpoint.clear();
        //Where to query the information from
        bottomsheet_show_endpoint.add("https://podcast-api.example/v2/shows/%s?utcOffsetHours=%s");
        //What needs to be set up before querying information using the async task
        bottomsheet_show_endpoint.add(String.valueOf(showID));
        // The template has two %s slots, and two values follow: the show id, then the
        // utcOffsetHours value -5. loadMinistryFrag sends the same value.
        bottomsheet_show_endpoint.add(String.valueOf(-5));
        //Creating the async task for the endpoint
        async = new AppAsync(mContext, bottomsheet_show_endpoint);
        //Executing the async task arraylist
        async.execute();
        //Once the task has finished, handle the results
        async.setListener(new AppAsync.AppAsyncTaskListener() {
            @Override
            public void onPostExecuteConcluded(String result, ArrayList finalResults) {
                //cast the array to use for details fragment use
                bottomsheet_show_array_list.clear();
                // The previous result is cleared first, so index 0 below is always from this
                // response.
                bottomsheet_show_array_list.addAll(finalResults);

                Search_Fragment_Shows_BottomSheet fragment_shows_bottomSheet = new Search_Fragment_Shows_BottomSheet();
                // Only the first result is passed on. An empty result list makes get(0) throw.
                fragment_shows_bottomSheet.Search_Fragment_Shows_BottomSheet(mContext, bottomsheet_show_array_list.get(0));
                // The tag "Search Fragment" is also used by the episodes adapter for its bottom
                // sheet.
                fragment_shows_bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Search Fragment");
            }
        });
    }

    //Load the ministry fragment for the given show and episode
    private void loadMinistryFrag(final Integer showId, final Integer episodeId) {
        // Nothing is requested unless both ids are present. Here the episode id is the show's
        // latestEpisodeId.
        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
            //Where to query the information from
            episode_endpoint.add("https://podcast-api.example/v2/episodes/%s");
            //What needs to be set up before querying information using the async task
            episode_endpoint.add(episodeId.toString());
            //Creating the async task for the endpoint
            async = new AppAsync(mContext, episode_endpoint);
            //Executing the async task arraylist
            async.execute();
            //Once the task has finished, handle the results
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                // The show request starts only inside the episode callback, so both lists have
                // been filled by the time the fragment is built.
                @Override
                public void onPostExecuteConcluded(String result, ArrayList finalResults) {
                    //Add all the individual episode details through an array list
                    episode_details_array_list.addAll(finalResults);

                    //Where to query the information from
                    show_endpoint.add("https://podcast-api.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(showId));
                    show_endpoint.add(String.valueOf(-5));
                    //Creating the async task for the endpoint
                    async = new AppAsync(mContext, show_endpoint);
                    //Executing the async task arraylist
                    async.execute();
                    //Once the task has finished, handle the results
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        // Runs after both responses. The new Ministry_Fragment replaces
                        // R.id.content under the tag "Ministry Fragment", which is also its
                        // back-stack name, so Back returns to the previous content.
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList finalResults) {
                            //Add all the individual show details through an array list
                            show_details_array_list.addAll(finalResults);

                            //Detach the previously added fragment if it is still attached
                            Fragment detail_fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // An existing fragment with the same tag is detached first, and only
                            // if it is still attached.
                            if (detail_fragment != null && !detail_fragment.isDetached()) {
                                ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().detach(detail_fragment).commit();
                            }

                            //cast the specific show details in an array and pass the array list through the fragment
                            ((MainActivity) mContext).getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content, Ministry_Fragment.newInstance(show_details_array_list, episode_details_array_list), "Ministry Fragment")
                                    .addToBackStack("Ministry Fragment")
                                    .commit();
                        }
                    });
                }
            });
        }
    }
}
