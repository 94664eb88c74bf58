/*
 * Lists the shows the user follows as cards, inflating the layout id passed in for every row. With
 * a null or empty list it reports one row and leaves it unbound, so the layout's default
 * no-content state shows. Tapping a card fetches the show and then its first episode through two
 * chained AppAsync requests, and replaces the main content with a Ministry_Fragment built from
 * both results. A long press opens a bottom sheet for the followed show. Both actions cast the
 * context to MainActivity.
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
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Me_Fragment_Following_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Me_Following_Adapter extends RecyclerView.Adapter<Me_Following_Adapter.ViewHolder> {

    /**
     * Holds the most recent request; each step of a tap overwrites it with a new AppAsync.
     */
    private AppAsync async;

    private Context mContext;

    /**
     * Layout resource id inflated for every row.
     */
    private Integer card_view;

    private ArrayList<Model_UserFollowedShows> following_arraylist;

    public Me_Following_Adapter(Context mContext, ArrayList<Model_UserFollowedShows> following_arraylist,
                                Integer card_view) {
        this.mContext = mContext;
        this.following_arraylist = following_arraylist;
        this.card_view = card_view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(card_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only reuses a
        // holder that was used at that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        // For a null or empty list, the single placeholder row is left as inflated.
        if (following_arraylist != null && !following_arraylist.isEmpty()) {
            final Model_UserFollowedShows model = following_arraylist.get(position);
            viewHolder.dataContainer.setVisibility(View.VISIBLE);
            viewHolder.noContentContainer.setVisibility(View.GONE);
            ImageView image = viewHolder.image;
            TextView title = viewHolder.title;
            TextView subtitle = viewHolder.subtitle;
            if (model.unviewedContent) {
                viewHolder.notificationDot.setVisibility(View.VISIBLE);
            }
            Picasso.with(mContext).load(model.imageUrl).into(image);
            title.setText(model.title);
            subtitle.setText(model.hostName);
            viewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Me_Fragment_Following_BottomSheet bottomSheet = new Me_Fragment_Following_BottomSheet();
                    // Reads the model by the holder's adapter position at the time of the press,
                    // while the click listener uses the model captured when the row was bound.
                    bottomSheet.Me_Fragment_Following_BottomSheet(following_arraylist.get(viewHolder.getAdapterPosition()), mContext);
                    bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Profile Fragment");

                    return true;
                }
            });
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMinistryFrag(model.showId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 followed shows give 4 rows, and a null or empty list gives 1 placeholder
        // row.
        return (following_arraylist != null && !following_arraylist.isEmpty()) ? following_arraylist.size() : 1;
    }

    private void loadMinistryFrag(Integer showID) {
        // A null show id does nothing.
        if (showID != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
            // The request arguments are a URL template followed by its values in order: the show
            // id, then -5 for the utcOffsetHours slot.
            show_endpoint.add("https://api.example/v2/shows/%s?utcOffsetHours=%s");
            show_endpoint.add(String.valueOf(showID));
            show_endpoint.add(String.valueOf(-5));
            async = new AppAsync(mContext, show_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                    show_details_array_list.addAll(arrayList);
                    // A show with no episodes yet, or a failed request, has no episode to open, so
                    // the tap does nothing.
                    if (show_details_array_list.isEmpty() || show_details_array_list.get(0).individualShowEpisodesModel.isEmpty()) {
                        return;
                    }
                    episode_endpoint.add("https://api.example/v2/episodes/%s");
                    // Only the first episode of the first returned show is fetched.
                    episode_endpoint.add(String.valueOf(show_details_array_list.get(0).individualShowEpisodesModel.get(0).episodeId));
                    async = new AppAsync(mContext, episode_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                            episode_details_array_list.addAll(arrayList);
                            // An attached fragment under the same tag is detached before the new
                            // one replaces R.id.content, and the back-stack entry lets Back return
                            // to the earlier page.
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
     * A bound row shows dataContainer and hides noContentContainer; both come from the same
     * inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView card;

        private ImageView image;

        private TextView title;

        private TextView subtitle;

        private ImageView notificationDot;

        private LinearLayout noContentContainer;

        private LinearLayout dataContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            image = itemView.findViewById(R.id.card_image);
            title = itemView.findViewById(R.id.card_header);
            subtitle = itemView.findViewById(R.id.card_title);
            noContentContainer = itemView.findViewById(R.id.no_content_container);
            dataContainer = itemView.findViewById(R.id.data_container);
            notificationDot = itemView.findViewById(R.id.notificationDot);
        }
    }
}
