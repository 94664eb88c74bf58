/*
 * Builds a vertical list for one trending tag: a tags row with one chip per sub tag, a row that
 * holds a horizontal list for a show, a fixed episodes heading, and then one row for each episode
 * of the tag. Only element 0 of the trending list is read, and for the show list the bind reads
 * element 0 and hands the whole list to an inner adapter. getItemCount sizes the list,
 * getItemViewType maps each position to a type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it and attaches click handlers. Chip taps open a
 * Trending_Individual_Fragment. An episode tap runs loadMinistryFrag, which fetches the episode
 * and then its show before it opens Ministry_Fragment. The click handlers cast the context to
 * MainActivity, and all rows share the loggers and analytics bundles.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending_Episodes;
import com.ixdenia.android.model.Model_Trending_Individual;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.ixdenia.mobile.fragment.Trending_Fragment_BottomSheet;
import com.ixdenia.mobile.fragment.Trending_Individual_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Trending_Individual_wShow_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static int LOGIN_RESULT_CODE = 323;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    /**
     * Only element 0 is read: its tag titles the tags row, its sub tags become the chips, and its
     * episodes fill the rows from position 3 on.
     */
    private ArrayList<Model_Trending_Individual> trending_arraylist;
    /**
     * The ministry header reads the first episode of element 0, and the horizontal adapter
     * receives the whole list.
     */
    private ArrayList<Model_Trending_Individual> show_trending_arraylist;
    /**
     * Holds the latest request started by loadMinistryFrag, and each chained step overwrites it.
     */
    private AppAsync async;
    /**
     * Reused for every Facebook event, and each click clears it before adding keys so that keys
     * from an earlier event never carry over.
     */
    private Bundle facebookBundle = new Bundle();
    /**
     * Reused for every Firebase event in the same way as facebookBundle, and it is cleared before
     * each use.
     */
    private Bundle analyticsBundle = new Bundle();
    /**
     * This field and mFirebaseAnalytics are set only when the tags row binds. The episode chip
     * handlers use both, so they depend on that row having been bound first.
     */
    private AppEventsLogger facebooklogger;

    /**
     * Keeps both lists by reference, so later changes to them show up at the next count or bind.
     * The context must be a MainActivity, because the click handlers cast it to one.
     */
    public Trending_Individual_wShow_Adapter(Context context, ArrayList<Model_Trending_Individual> arrayList, ArrayList<Model_Trending_Individual> show_arrayList) {
        mContext = context;
        trending_arraylist = arrayList;
        show_trending_arraylist = show_arrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view;
        // Each type that getItemViewType returns gets its own layout and holder. That method only
        // returns 0 through 3, so every position reaches one of these cases.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_tags_section, parent, false);
                return new TagsViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_ministry_section, parent, false);
                return new MinistryEpisodesViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_episodes_header, parent, false);
                return new EpisodesHeaderViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_episodes_listitem, parent, false);
                return new EpisodesViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                // The loggers are created here and stay in the fields, and later clicks use them,
                // including clicks on episode chips in other rows.
                facebooklogger = AppEventsLogger.newLogger(mContext);
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                TagsViewHolder tagsViewHolder = (TagsViewHolder) holder;
                // The see-all link is always hidden in this list.
                tagsViewHolder.seeAllHeader.setVisibility(View.GONE);
                // The row title comes from the tag of trending element 0, and getItemCount
                // guarantees that element exists when this runs.
                Model_Trending_Individual.Tag tag = trending_arraylist.get(0).tag;
                tagsViewHolder.tagHeader.setText(tag.title);
                Typeface typeface = ResourcesCompat.getFont(mContext, R.font.montserrat);

                // A rebound row still holds the chips of its last bind, so the group is emptied
                // first. Each bind then adds one new chip per sub tag to the group.
                tagsViewHolder.chipGroup.removeAllViews();
                for(int i = 0; i < trending_arraylist.get(0).sub_tags_array.size(); i++) {
                    final Model_Trending_Tags model_trending_tags = trending_arraylist.get(0).sub_tags_array.get(i);
                    Chip chip = new Chip(mContext);
                    chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    chip.setTypeface(typeface);
                    chip.setText(model_trending_tags.title);
                    chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                    chip.setChipEndPadding(15);
                    // Sets the same spacing on every pass, so the group ends with spacing 40. A
                    // tag with no sub tags never reaches this line.
                    tagsViewHolder.chipGroup.setChipSpacing(40);
                    tagsViewHolder.chipGroup.addView(chip);
                    chip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs a Topic event to Firebase and then to Facebook. It carries a
                            // general flag and the sub tag's title as its own key. For example, a
                            // sub tag titled Prayer gives the keys general_topic_selected and
                            // Prayer, each set to 1.
                            analyticsBundle.clear();
                            analyticsBundle.putInt("general_topic_selected", 1);
                            analyticsBundle.putInt(model_trending_tags.title, 1);
                            mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                            facebookBundle.clear();
                            facebookBundle.putInt("general_topic_selected", 1);
                            facebookBundle.putInt(model_trending_tags.title, 1);
                            facebooklogger.logEvent("Topic", facebookBundle);
                            // Opens the tapped sub tag's trending page in the content area. Only
                            // Tag_Id is passed, and addToBackStack lets Back return to this list.
                            Trending_Individual_Fragment trending_individual_fragment = new Trending_Individual_Fragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("Tag_Id", model_trending_tags.tagId);

                            trending_individual_fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content, trending_individual_fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                }
                break;
            case 1:
                MinistryEpisodesViewHolder ministryEpisodesViewHolder = (MinistryEpisodesViewHolder) holder;
                // The index is the adapter position minus the type, which is 1 - 1 = 0. The header
                // therefore formats the tag title with the subTitle of the show list's first
                // episode, and it needs that list to have an element with at least one episode.
                ministryEpisodesViewHolder.header.setText(String.format(mContext.getResources().getString(R.string.host_header), trending_arraylist.get(0).tag.title, show_trending_arraylist.get(0).episodes_array.get(holder.getAdapterPosition() - holder.getItemViewType()).subTitle));

                ministryEpisodesViewHolder.horizontalRecylerView.setHasFixedSize(true);
                ministryEpisodesViewHolder.horizontalRecylerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false));
                // A new inner adapter is built from the whole show list every time this row binds.
                ministryEpisodesViewHolder.horizontalRecylerView.setAdapter(new Trending_Individual_Ministry_Adapter(mContext, show_trending_arraylist));

                break;
            case 2:
                EpisodesHeaderViewHolder episodesHeaderViewHolder = (EpisodesHeaderViewHolder) holder;
                episodesHeaderViewHolder.episodesHeader.setText(mContext.getResources().getString(R.string.episodes_individual));
                break;
            case 3:
                // The episode index is the position minus 3. Position 3 reads episode 0 and
                // position 7 reads episode 4, which matches the three fixed rows counted in
                // getItemCount.
                final Model_Trending_Episodes episode = trending_arraylist.get(0).episodes_array.get(holder.getAdapterPosition() - holder.getItemViewType());
                final EpisodesViewHolder episodesViewHolder = (EpisodesViewHolder) holder;

                // Picasso loads both the episode image and the host image through CircleTransform,
                // so each one is drawn circular.
                Picasso.with(mContext).load(episode.imageUrl).transform(new CircleTransform()).into(episodesViewHolder.episodeImage);
                Picasso.with(mContext).load(episode.subImageUrl).transform(new CircleTransform()).into(episodesViewHolder.hostImage);
                episodesViewHolder.episodeTitle.setText(episode.title);
                episodesViewHolder.hostName.setText(episode.subTitle);
                episodesViewHolder.duration.setText(episode.durationFriendly);
                episodesViewHolder.chip.setText(episode.tag.title);
                episodesViewHolder.chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs a Topic event with a ministry flag and a key built from the show id
                        // and the tag title. For example, showId 12 and tag Faith give the key
                        // showId-12-Faith.
                        analyticsBundle.clear();
                        analyticsBundle.putInt("ministry_topic_selected", 1);
                        analyticsBundle.putInt("showId-" +episode.showId + "-" + episode.tag.title, 1);
                        mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt("ministry_topic_selected", 1);
                        facebookBundle.putInt("showId-" + episode.showId + "-" + episode.tag.title, 1);
                        facebooklogger.logEvent("Topic", facebookBundle);
                        // Unlike the sub tag chips, this passes Show_Id as well as Tag_Id to the
                        // new trending page.
                        Trending_Individual_Fragment trending_individual_fragment = new Trending_Individual_Fragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Tag_Id", episode.tag.tagId);
                        bundle.putInt("Show_Id", episode.showId);
                        trending_individual_fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content, trending_individual_fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });

                episodesViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the episode's show and episode ids, and loadMinistryFrag does
                        // nothing if either id is null.
                        loadMinistryFrag(episode.showId, episode.episodeId);
                    }
                });

                episodesViewHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Trending_Fragment_BottomSheet trending_fragment_bottomSheet = new Trending_Fragment_BottomSheet();
                        // The index is worked out again from the holder's position at the moment
                        // of the press, not taken from the bind, and the bottom sheet gets that
                        // episode together with the context.
                        trending_fragment_bottomSheet.Trending_Fragment_BottomSheet(trending_arraylist.get(0).episodes_array.get(holder.getAdapterPosition() - holder.getItemViewType()), mContext);
                        trending_fragment_bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "TrendingFragmentBottomSheet");

                        // Returning true consumes the long press, so the click listener is not
                        // fired for the same gesture.
                        return true;
                    }
                });
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Null or empty input gives an empty list. No row then binds, so none of them reads
        // element 0.
        if (trending_arraylist == null || trending_arraylist.isEmpty()){
            return 0;
        }
        // Three fixed rows plus one per episode. For example, 5 episodes give 8 rows, with the
        // episodes at positions 3 to 7.
        return trending_arraylist.get(0).episodes_array.size() + 3;
    }

    private class TagsViewHolder extends RecyclerView.ViewHolder {

        private TextView seeAllHeader;
        private TextView tagHeader;
        private ChipGroup chipGroup;

        private TagsViewHolder(View itemView) {
            super(itemView);
            seeAllHeader = itemView.findViewById(R.id.see_all_tv);
            tagHeader = itemView.findViewById(R.id.tags_header);
            chipGroup = itemView.findViewById(R.id.tags_chip_group);
        }
    }

    private class MinistryEpisodesViewHolder extends RecyclerView.ViewHolder {

        private TextView header;
        private RecyclerView horizontalRecylerView;

        private MinistryEpisodesViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            horizontalRecylerView = itemView.findViewById(R.id.episodes_recycler_view);
        }
    }

    private class EpisodesHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView episodesHeader;

        private EpisodesHeaderViewHolder(View itemView) {
            super(itemView);
            episodesHeader = itemView.findViewById(R.id.episodes_header);
        }
    }

    private class EpisodesViewHolder extends RecyclerView.ViewHolder {

        private ImageView episodeImage;
        private ImageView hostImage;
        private TextView episodeTitle;
        private TextView hostName;
        private TextView duration;
        private LinearLayout linearLayout;
        private Chip chip;

        private EpisodesViewHolder(View itemView) {
            super(itemView);
            episodeImage = itemView.findViewById(R.id.episodeImage);
            hostImage = itemView.findViewById(R.id.hostImage);
            episodeTitle = itemView.findViewById(R.id.episode_title);
            hostName = itemView.findViewById(R.id.host_name);
            duration = itemView.findViewById(R.id.duration);
            linearLayout = itemView.findViewById(R.id.card_container);
            chip = itemView.findViewById(R.id.episode_tag);
        }
    }

    /**
     * Fetches the episode details and then the show details one after the other, and opens
     * Ministry_Fragment with both lists only after the second result arrives. A null id skips all
     * of it.
     */
    private void loadMinistryFrag(final Integer showId, final Integer episodeId) {
        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();

            // Each endpoint list holds an address template followed by one value per %s slot, in
            // order. Here the episode id fills the single slot.
            episode_endpoint.add("https://podcast-api.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());
            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                    episode_details_array_list.addAll(arrayList);
                    // The show request is built and started only inside the episode callback, so
                    // it always follows the episode result. The value -5 is passed as its
                    // utcOffsetHours slot.
                    show_endpoint.add("https://podcast-api.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(showId));
                    show_endpoint.add(String.valueOf(-5));
                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList arrayList) {
                            show_details_array_list.addAll(arrayList);
                            // A page already tagged Ministry Fragment is detached if it is still
                            // attached, and then the new one replaces the content under the same
                            // tag and back-stack name.
                            Fragment lastFrag = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            if (lastFrag != null && !lastFrag.isDetached()) {
                                ((MainActivity)mContext).getSupportFragmentManager().beginTransaction().detach(lastFrag).commit();
                            }
                            ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content, Ministry_Fragment.newInstance(show_details_array_list, episode_details_array_list), "Ministry Fragment").addToBackStack("Ministry Fragment").commit();
                        }
                    });
                }
            });
        }
    }

    // Positions 0-2 are the tags, ministry and header sections; the rest are episodes.
    @Override
    public int getItemViewType(int position) {
        if (position == 2) {
            return 2;
        }
        else if (position == 1) {
            return 1;
        }
        else if (position == 0) {
            return 0;
        }
        else {
            // Every position from 3 up is an episode row, and its index into the episodes list is
            // the position minus 3.
            return 3;
        }
    }



}
