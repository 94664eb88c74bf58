/*
 * Shows a user's playlist episodes as cards in a RecyclerView and turns taps on those cards into
 * navigation. Binding fills each card from one Model_Playlist_ListEpisodes. A long press opens a
 * bottom sheet for that episode. A tap chains two AppAsync requests, first the episode and then,
 * from inside the first result callback, its show. Only when both results are in does it swap the
 * activity's content area for a Ministry_Fragment built from the two result lists. The context
 * passed in must be a MainActivity, because both the long press and the tap cast it to reach the
 * fragment manager.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Me_Fragment_Playlist_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Me_Playlist_Adapter extends RecyclerView.Adapter<Me_Playlist_Adapter.ViewHolder> {

    /**
     * Holds whichever request loadMinistryFrag started most recently; the show request overwrites
     * the episode request in this same field.
     */
    private AppAsync async;
    private Context mContext;
    /**
     * Layout resource id inflated for every row, so the caller chooses the card design.
     */
    private Integer card_view;
    private ArrayList<Model_Playlist_ListEpisodes> playlist_episodes_arraylist;

    public Me_Playlist_Adapter(Context context, ArrayList<Model_Playlist_ListEpisodes> episodes_arraylist, Integer cardView) {
        mContext = context;
        playlist_episodes_arraylist = episodes_arraylist;
        card_view = cardView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView header;
        private TextView title;
        private TextView subtitle;
        private CardView card;
        private LinearLayout dataContainer;
        private LinearLayout noContentContainer;

        public ViewHolder(View v) {
            super(v);

            card = v.findViewById(R.id.card_view);
            image = (ImageView) v.findViewById(R.id.card_image);
            header = (TextView)v.findViewById(R.id.card_header);
            title = (TextView)v.findViewById(R.id.card_title);
            subtitle = (TextView)v.findViewById(R.id.card_subtitle);
            noContentContainer = (LinearLayout)v.findViewById(R.id.no_content_container);
            dataContainer = (LinearLayout)v.findViewById(R.id.data_container);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The parent supplies layout params, while attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(card_view, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // With a null or empty list getItemCount still reports one row, and this guard leaves that
        // row's views exactly as inflated, with no data and no listeners.
        if (playlist_episodes_arraylist != null && !playlist_episodes_arraylist.isEmpty()) {
            final Model_Playlist_ListEpisodes model = playlist_episodes_arraylist.get(position);
            viewHolder.dataContainer.setVisibility(View.VISIBLE);
            viewHolder.noContentContainer.setVisibility(View.GONE);
            Picasso.with(mContext).load(model.imageUrl).into(viewHolder.image);
            viewHolder.header.setText(model.title);
            // The selected state is what lets a marquee-ellipsized TextView scroll its text.
            viewHolder.header.setSelected(true);
            viewHolder.title.setText(model.show.title);
            viewHolder.subtitle.setText(model.show.hostName);

            // The episode is read from the holder's position at press time rather than the bound
            // position, so rows that moved after binding still open the right item. Returning true
            // consumes the press, which stops the click listener from also firing.
            viewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Me_Fragment_Playlist_BottomSheet playlist_bottomsheet = new Me_Fragment_Playlist_BottomSheet();
                    playlist_bottomsheet.Me_Fragment_Playlist_BottomSheet(playlist_episodes_arraylist.get(viewHolder.getAdapterPosition()), mContext);
                    // This cast fails if the adapter was built with a context that is not a
                    // MainActivity.
                    FragmentTransaction ft = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                    ft.show(playlist_bottomsheet);
                    playlist_bottomsheet.show(ft, "Profile Fragment");
                    return true;
                }
            });

            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the long press, this uses the model captured at bind time, passing
                    // its show id and episode id.
                    loadMinistryFrag(model.show.showId, model.episodeId);
                }
            });
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // One is returned for a null or empty list so that a single placeholder row exists.
        return playlist_episodes_arraylist != null && !playlist_episodes_arraylist.isEmpty() ? playlist_episodes_arraylist.size() : 1;
    }

    /**
     * Nothing happens when either id is null. Otherwise the show request is only sent after the
     * episode result arrives, and the fragment swap waits for the show result, so the new page
     * always receives both lists filled.
     */
    private void loadMinistryFrag(final Integer show_id, Integer episode_id) {

        if (episode_id != null && show_id != null) {
            // Each click has its own requests and results, so an earlier click's requests and the
            // lists its page got are left as they were.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
            //Get Episode Data
            episode_endpoint.add("https://media-service.example/v2/episodes/%s");
            episode_endpoint.add(episode_id.toString());
            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList response) {
                    //Set episode details list
                    episode_details_array_list.addAll(response);

                    //Get Show Data
                    show_endpoint.add("https://media-service.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(show_id));
                    // Fills the template's second placeholder; with show 7 the list is the
                    // template, "7" and "-5".
                    show_endpoint.add(String.valueOf(-5));
                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList response) {

                            //Set show details list
                            show_details_array_list.addAll(response);

                            //Check if ministry fragment is already present. if yes then detach it
                            Fragment ministry_fragment = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // An existing tagged Ministry_Fragment that is still attached is
                            // detached first, so it stops showing before its replacement arrives.
                            if (ministry_fragment != null && !ministry_fragment.isDetached()) {
                                ((MainActivity)mContext).getSupportFragmentManager().beginTransaction().detach(ministry_fragment).commit();
                            }

                            //Replace MainActivity Container with the Ministry_Fragment. Pass the show and episode details lists to the Ministry Fragment.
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
