/*
 * Shows ministries as rows in a RecyclerView, binding a circular host image, the title and the
 * host name from the list entry at each position. A tap runs loadMinistryFrag, which chains two
 * background requests, first the show details and then its first episode, and only after the
 * second finishes replaces the main content with a ministry page built from both results. A long
 * press opens a bottom sheet for that ministry. Both paths cast the context to MainActivity to
 * reach its fragment manager, so the adapter must be built with a MainActivity.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_AllMinistries;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.AllMinistries_Fragment_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The list passed in is kept by reference, so row count and contents follow it and callers must
 * notify the adapter after changing it.
 */
public class All_AllMinistries_Adapter extends RecyclerView.Adapter<All_AllMinistries_Adapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Model_AllMinistries> allMinistries_arraylist;
    /**
     * Reassigned for every request in loadMinistryFrag, so it refers only to the latest one; each
     * stage attaches its listener through it right after creating the request.
     */
    private AppAsync async;
    private Integer card_view;

    public All_AllMinistries_Adapter(Context context, ArrayList<Model_AllMinistries> allMinistries_arraylist, Integer card_view) {
        this.mContext = context;
        this.allMinistries_arraylist = allMinistries_arraylist;
        this.card_view = card_view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView, which
        // attaches holders itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_allministries_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull All_AllMinistries_Adapter.ViewHolder viewHolder, int i) {
        // The item is captured at bind time, and both listeners are set again on every bind, so a
        // recycled row always acts on the item bound most recently.
        final Model_AllMinistries currentItem = allMinistries_arraylist.get(i);
        Picasso.with(mContext)
                .load(currentItem.imageUrl)
                .transform(new CircleTransform())
                .into(viewHolder.hostImage);
        viewHolder.ministryTitle.setText(currentItem.title);
        viewHolder.hostName.setText(currentItem.hostName);

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMinistryFrag(currentItem.showId);
            }
        });

        viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AllMinistries_Fragment_BottomSheet ministries_fragment_bottomSheet = new AllMinistries_Fragment_BottomSheet();
                // The long press reads the item at the holder's current adapter position rather
                // than the bound index i, so it follows inserts or removals made after binding.
                ministries_fragment_bottomSheet.AllMinistries_Fragment_BottomSheet(allMinistries_arraylist.get(viewHolder.getAdapterPosition()), mContext);
                ministries_fragment_bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Home Fragment");
                // Returning true consumes the long press, so the click listener does not fire for
                // the same touch.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return allMinistries_arraylist.size();
    }

    /**
     * Looks up the four views once per holder, so each bind only sets content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardView;
        private ImageView hostImage;
        private TextView ministryTitle;
        private TextView hostName;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.cardView = (LinearLayout) view.findViewById(R.id.card_container);
            this.hostImage = (ImageView) view.findViewById(R.id.host_image);
            this.ministryTitle = (TextView) view.findViewById(R.id.ministry_title);

            this.hostName = (TextView) view.findViewById(R.id.host_name);
        }
    }

    // Loads the show details, then its first episode, then opens the ministry page.
    private void loadMinistryFrag(Integer showId) {
        // Each tap has its own request and result lists, so a second tap neither adds to an
        // earlier tap's results nor changes its requests or the lists its page got.
        final ArrayList<String> episode_endpoint = new ArrayList<>();
        final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
        final ArrayList<String> show_endpoint = new ArrayList<>();
        final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
        // A null showId sends no request, so the tap has no effect.
        if (showId != null) {
            // The list holds a URL template followed by one value per %s placeholder, in order:
            // the show id, then -5 for utcOffsetHours.
            show_endpoint.add("https://api.media-host.example/v2/shows/%s?utcOffsetHours=%s");
            show_endpoint.add(String.valueOf(showId));
            show_endpoint.add(String.valueOf(-5));
            async = new AppAsync(mContext, show_endpoint);
            async.execute();
            // The raw response list is added to a typed list, so its items must be
            // Model_ShowIndividual objects for the reads below to succeed.
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList response) {
                    show_details_array_list.addAll(response);
                    // The episode request uses the first episode of the first returned show. A
                    // show with no episodes yet, or a failed request, has none, so the tap does
                    // nothing.
                    if (show_details_array_list.isEmpty() || show_details_array_list.get(0).individualShowEpisodesModel.isEmpty()) {
                        return;
                    }
                    episode_endpoint.add("https://api.media-host.example/v2/episodes/%s");
                    // The id of episode 0 of show 0 fills the single placeholder of the episode
                    // template.
                    episode_endpoint.add(String.valueOf(show_details_array_list.get(0).individualShowEpisodesModel.get(0).episodeId));
                    async = new AppAsync(mContext, episode_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList response) {
                            // The episode results are not checked for emptiness; both lists go to
                            // the new page as they are.
                            episode_details_array_list.addAll(response);
                            Fragment ministry_fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // An attached page already tagged "Ministry Fragment" is detached in
                            // its own commit, then the replace below puts a new page into
                            // R.id.content under the same tag and adds it to the back stack, so
                            // Back returns to the content it replaced.
                            if (ministry_fragment != null && !ministry_fragment.isDetached()) {
                                ((MainActivity) mContext).getSupportFragmentManager()
                                        .beginTransaction()
                                        .detach(ministry_fragment)
                                        .commit();
                            }
                            ((MainActivity) mContext).getSupportFragmentManager()
                                    .beginTransaction()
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
