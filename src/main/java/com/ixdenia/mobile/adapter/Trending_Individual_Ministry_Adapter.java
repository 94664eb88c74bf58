/*
 * Lists the episodes of the first element of the given list as cards, one per episode. A tap opens
 * the show page and a long press opens the episode's bottom sheet. With no episodes the list still
 * has one row, which onBindViewHolder leaves as inflated. A tap runs the same two chained requests
 * as the tag page adapter: episode details first, show details next, then a Ministry_Fragment
 * replaces the activity's content, which requires the context to be MainActivity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending_Episodes;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.ixdenia.mobile.fragment.Trending_Fragment_BottomSheet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Trending_Individual_Ministry_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Only element 0 is read, and its episodes_array may be null or empty.
     */
    private ArrayList<Model_Trending_Individual> arraylist;
    /**
     * Holds the request most recently started by loadMinistryFrag, and each step replaces it.
     */
    private AppAsync async;

    public Trending_Individual_Ministry_Adapter(Context context, ArrayList<Model_Trending_Individual> arraylist) {

        mContext = context;
        this.arraylist = arraylist;
    }

    /**
     * Every row uses the same card layout, whatever view type is passed.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_ministry_section_listitem, parent, false);

        return new EpisodesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // A card is filled only when episodes exist. It then hides the no-content block and shows
        // the episode block, so a card ends up showing the episode whatever state it was left in.
        if (arraylist.get(0).episodes_array != null && !arraylist.get(0).episodes_array.isEmpty()) {

            EpisodesViewHolder episodesViewHolder = (EpisodesViewHolder) viewHolder;

            // Here the adapter position is the episode index directly, since this list has no
            // header rows.
            Model_Trending_Episodes episodes = arraylist.get(0).episodes_array.get(viewHolder.getAdapterPosition());

            episodesViewHolder.mNoContentContainer.setVisibility(View.GONE);
            episodesViewHolder.mEpisodeContainer.setVisibility(View.VISIBLE);
            episodesViewHolder.epTitle.setText(episodes.title);
            episodesViewHolder.epTitle.setSelected(true);
            episodesViewHolder.hostName.setText(episodes.subTitle);

            Picasso.with(mContext).load(episodes.imageUrl). into(episodesViewHolder.epImage);

            episodesViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    Trending_Fragment_BottomSheet tfbs = new Trending_Fragment_BottomSheet();
                    // The episode is read from the holder's position at press time, so the sheet
                    // matches the row as it stands when pressed.
                    tfbs.Trending_Fragment_BottomSheet(arraylist.get(0).episodes_array.get(viewHolder.getAdapterPosition()), mContext);
                    tfbs.show(((MainActivity) mContext).getSupportFragmentManager(), "Trending Fragment");
                    return true;

                }
            });

            episodesViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The show id always comes from episode 0, while the episode id comes from the
                    // tapped row, read at tap time.
                    loadMinistryFrag(arraylist.get(0).episodes_array.get(0).showId, arraylist.get(0).episodes_array.get(viewHolder.getAdapterPosition()).episodeId);
                }
            });

        }

    }

    /**
     * With episodes there is one row each, so 3 episodes give 3 rows. With a null or empty array
     * there is one row, which onBindViewHolder leaves untouched.
     */
    @Override
    public int getItemCount() {

        return arraylist.get(0).episodes_array != null && !arraylist.get(0).episodes_array.isEmpty() ?
                arraylist.get(0).episodes_array.size() : 1;
    }

    private class EpisodesViewHolder extends RecyclerView.ViewHolder {

        private ImageView epImage;
        private CardView cardView;
        private TextView epTitle, hostName;
        private LinearLayout mNoContentContainer, mEpisodeContainer;

        private EpisodesViewHolder(View itemView) {

            super(itemView);
            epImage = (ImageView) itemView.findViewById(R.id.episode_image);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            epTitle = (TextView) itemView.findViewById(R.id.episode_title);
            hostName = (TextView) itemView.findViewById(R.id.host_name);
            mNoContentContainer = (LinearLayout) itemView.findViewById(R.id.no_content_container);
            mEpisodeContainer = (LinearLayout) itemView.findViewById(R.id.episodes_container);
        }

    }

    /**
     * Fetches episode details, then show details, and only then opens a Ministry_Fragment built
     * from both lists; with either id null it does nothing.
     */
    private void loadMinistryFrag(Integer showId, Integer episodeId) {

        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> episode_endpoint = new ArrayList<String>();
            final ArrayList<String> show_endpoint = new ArrayList<String>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<Model_ShowIndividual>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<Model_EpisodeIndividual>();

            episode_endpoint.add("https://api.podcasts.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());

            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {

                @Override
                public void onPostExecuteConcluded(String result, ArrayList arrayList) {

                    // The show request starts inside this callback, so both result lists are
                    // filled before the page is built.
                    episode_details_array_list.addAll(arrayList);

                    show_endpoint.add("https://api.podcasts.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(showId));
                    show_endpoint.add(String.valueOf(-5));

                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String s, ArrayList arrayList) {

                            show_details_array_list.addAll(arrayList);

                            // An attached page under this tag is detached before the new one
                            // replaces the content and is added to the back stack.
                            Fragment fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");

                            if (fragment != null && !fragment.isDetached()) {

                                ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().detach(fragment).commit();
                            }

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

    /**
     * Returning the position gives each row its own type, so a holder is reused only at the same
     * position; onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
