/*
 * Builds a vertical list for one tag within one show: a header over a horizontal list of the
 * show's episodes, a chip block of related tags, a header over episodes from others, then one card
 * per such episode. Only the first element of the trending list is read. getItemCount and
 * getItemViewType fix the first three positions as those sections and map every later position to
 * an episode by subtracting 3. Chip, header and card taps log events through two shared bundles
 * and swap fragments in MainActivity's content container. A card tap chains two AppAsync requests
 * before it opens the show page.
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
import com.ixdenia.mobile.fragment.Ministry_Fragment_AllTags;
import com.ixdenia.mobile.fragment.Ministry_Fragment_Individual_Topic;
import com.ixdenia.mobile.fragment.Trending_Fragment_BottomSheet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holders are created by view type and bound by switching on the holder's type, so
 * onCreateViewHolder, onBindViewHolder and getItemViewType must keep the same four numbers, 0 to
 * 3, in step.
 */
public class Ministry_Individual_Topic_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to MainActivity for every navigation and bottom-sheet action, so the adapter only works
     * when it is built with that activity as its context.
     */
    private Context mContext;
    public static int LOGIN_RESULT_CODE = 323;
    /**
     * Only element 0 is read: its tag gives the header titles, its sub_tags_array the related
     * chips, and its episodes_array the cards from position 3 on.
     */
    private ArrayList<Model_Trending_Individual> trending_arraylist;
    /**
     * Handed unchanged to the nested horizontal adapter in row 0.
     */
    private ArrayList<Model_Trending_Individual> show_trending_arraylist;
    /**
     * Both loggers are reassigned on every bind and read later by click listeners, so a tap logs
     * through whichever instance the latest bind stored.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    /**
     * Reassigned for each request, first for the episode and then for its show, so it holds only
     * the most recent request.
     */
    private AppAsync async;
    /**
     * Show id, host name and show name are forwarded by every related-tag chip and by the see-all
     * view, so those taps stay within this show.
     */
    private Integer mShowId;
    private String mShowName, mHostName;
    /**
     * One Bundle per logger, shared by all listeners; each click clears it before putting its
     * keys, so keys from an earlier tap don't ride along on the next event.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();


    /**
     * Keeps the given lists themselves; a null or empty trending list makes getItemCount return 0,
     * so no row is ever bound.
     */
    public Ministry_Individual_Topic_Adapter(Context context, ArrayList<Model_Trending_Individual> trending_Individuals,
                                             ArrayList<Model_Trending_Individual> shows_array, Integer showId,
                                             String hostName, String showName){
        mContext = context;
        trending_arraylist = trending_Individuals;
        show_trending_arraylist = shows_array;
        mShowId = showId;
        mHostName = hostName;
        mShowName = showName;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 1 are the show's own sections, 2 is the header above other episodes and 3 is
        // an episode card; each layout is inflated without attaching to the parent, because
        // RecyclerView attaches it itself.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ministry_fragment_episodes_on_topic, parent, false);
                return new MinistryEpisodesViewHolder(view);
            case 1:
                View other_topics_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ministry_fragment_related_topics_section, parent, false);
                return new OtherTopicsViewHolder(other_topics_view);
            case 2:
                View episodes_header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_episodes_header, parent, false);
                return new EpisodesHeaderViewHolder(episodes_header_view);
            case 3:
                View episodes_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_episodes_listitem, parent, false);
                return new EpisodesViewHolder(episodes_view);
        }
        // Reached only for a type outside 0 to 3, which getItemViewType never returns.
        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Fetched here rather than in the constructor; the listeners created below read these
        // fields when they are tapped.
        facebooklogger = AppEventsLogger.newLogger(mContext);
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(mContext);

        switch (holder.getItemViewType()) {
            case 0: // episodes on topic ministry fragment recyclerview

                // The header string is formatted with the first element's tag title and the host
                // name.
                final MinistryEpisodesViewHolder ministry_episode_holder = (MinistryEpisodesViewHolder) holder;

                // Display the section header.
                ministry_episode_holder.header.setText(String.format(mContext.getResources().getString(R.string.episodes_on_topic), trending_arraylist.get(0).tag.title, mHostName));

                // Populating the horizontal rv and other properties.
                ministry_episode_holder.horizontalRecylerView.setHasFixedSize(true);
                // A new layout manager and a new adapter over show_trending_arraylist are set on
                // the nested list each time this row is bound.
                ministry_episode_holder.horizontalRecylerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false));
                Trending_Individual_Ministry_Adapter mAdapter = new Trending_Individual_Ministry_Adapter(mContext, show_trending_arraylist); // Create an instance of the recyclerview adapter, with context and the arraylist
                ministry_episode_holder.horizontalRecylerView.setAdapter(mAdapter);
                break;

            case 1: // related topics ministry fragment recyclerview

                final OtherTopicsViewHolder otherTopicsViewHolder = (OtherTopicsViewHolder) holder;

                // Loaded once per bind and reused for every chip below.
                final Typeface montserrat_typeface = ResourcesCompat.getFont(mContext, R.font.montserrat);

                // Set the text of the related topics section.
                otherTopicsViewHolder.tagHeader.setText(String.format(mContext.getResources().getString(R.string.related_topics), trending_arraylist.get(0).tag.title, mHostName));

                // A rebound row still holds the chips of its last bind.
                otherTopicsViewHolder.chipGroup.removeAllViews();

                // Add appropriate tags (a maximum of 10).
                if(trending_arraylist.get(0).sub_tags_array.size() > 10) {
                    // With 12 related tags, for example, chips are built for indices 0 to 9 only;
                    // this branch never touches the see-all view, which gives the way to reach the
                    // other two.
                    for (int i = 0; i < 10; i++) {
                        final Model_Trending_Tags tag = trending_arraylist.get(0).sub_tags_array.get(i);
                        final Chip chip = new Chip(mContext);
                        chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        chip.setTypeface(montserrat_typeface);
                        chip.setText(tag.title);
                        chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                        chip.setChipEndPadding(15); // The spacing between the edge of the chip and the inner text.
                        otherTopicsViewHolder.chipGroup.setChipSpacing(40);
                        // The listener set next reads tag, the final copy made for this pass of
                        // the loop, so each chip opens its own tag.
                        otherTopicsViewHolder.chipGroup.addView(chip);

                        // set click listener to load the tag-click fragment.
                        chip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The event is named Topic, with the tag's title as the key and 1
                                // as the value; chips in the up-to-ten branch also add a
                                // general_topic_selected key.
                                analyticsBundle.clear();
                                analyticsBundle.putInt(tag.title, 1);
                                mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                                facebookBundle.clear();
                                facebookBundle.putInt(tag.title, 1);
                                facebooklogger.logEvent("Topic", facebookBundle);

                                final Ministry_Fragment_Individual_Topic fragment = new Ministry_Fragment_Individual_Topic(); // Primary fragment to load with details.
                                final Bundle bundle = new Bundle();
                                bundle.putInt("Tag_Id", tag.tagId); // send over the tag id.
                                bundle.putString("Tag_Title", tag.title);
                                bundle.putInt("Show_Id", mShowId);
                                bundle.putString("Host_Name", mHostName);
                                bundle.putString("Show_Name", mShowName); // send over the show name.
                                // The arguments pair the tapped tag with the show this adapter was
                                // built for.
                                fragment.setArguments(bundle);

                                // calling the main activity's support fragment manager and replacing the current fragment with the new fragment
                                FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                                // replace swaps out whatever fragment is in R.id.content, and
                                // addToBackStack(null) lets Back return to this page.
                                transaction.replace(R.id.content, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    }
                }else{
                    // Handle the ministry fragment where related topics count <= 10
                    for (int i = 0; i < trending_arraylist.get(0).sub_tags_array.size(); i++) {
                        // With 4 related tags all 4 become chips; with none this loop is skipped,
                        // and the empty check after both branches handles the row.
                        final Model_Trending_Tags tag = trending_arraylist.get(0).sub_tags_array.get(i);
                        final Chip chip = new Chip(mContext);
                        chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        chip.setTypeface(montserrat_typeface);
                        chip.setText(tag.title);
                        chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                        chip.setChipEndPadding(15); // The spacing between the edge of the chip and the inner text.
                        otherTopicsViewHolder.chipGroup.setChipSpacing(40);
                        // Hidden inside the loop, so this runs only when at least one chip exists;
                        // an empty list is handled by the check further down.
                        otherTopicsViewHolder.seeAllHeader.setVisibility(View.GONE);
                        otherTopicsViewHolder.chipGroup.addView(chip);

                        // set click listener to load the tag-click fragment.
                        chip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                analyticsBundle.clear();
                                analyticsBundle.putInt(tag.title, 1);
                                // This extra key is the only difference from the events logged by
                                // chips in the over-ten branch.
                                analyticsBundle.putInt("general_topic_selected", 1);
                                mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                                facebookBundle.clear();
                                facebookBundle.putInt(tag.title, 1);
                                facebookBundle.putInt("general_topic_selected", 1);
                                facebooklogger.logEvent("Topic", facebookBundle);

                                final Ministry_Fragment_Individual_Topic fragment = new Ministry_Fragment_Individual_Topic(); // Primary fragment to load with details.
                                final Bundle bundle = new Bundle();
                                bundle.putInt("Tag_Id", tag.tagId); // send over the tag id.
                                bundle.putString("Tag_Title", tag.title);
                                bundle.putInt("Show_Id", mShowId);
                                bundle.putString("Host_Name", mHostName);
                                bundle.putString("Show_Name", mShowName); // send over the show name.
                                fragment.setArguments(bundle);

                                // calling the main activity's support fragment manager and replacing the current fragment with the new fragment
                                FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.content, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    }
                }

                // set on click listener to load the 'view all tags' fragment
                otherTopicsViewHolder.seeAllHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the topic page, this fragment's argument keys are the upper-case
                        // SHOWID, HOSTNAME and SHOWNAME, so whatever reads them must use these
                        // exact names.
                        final Ministry_Fragment_AllTags fragment = new Ministry_Fragment_AllTags(); // Primary fragment to load with details.
                        final Bundle bundle = new Bundle();
                        bundle.putInt("SHOWID", mShowId);
                        bundle.putString("HOSTNAME", mHostName);
                        bundle.putString("SHOWNAME", mShowName);
                        fragment.setArguments(bundle);

                        // No tag is given to this transaction, so this page can't be found later
                        // by tag.
                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });

                // Check to make sure the 'show' has topics we can display or 'see all' to.
                if(trending_arraylist.get(0).sub_tags_array.isEmpty()){
                    // With zero related tags neither loop adds a chip, so the see-all view is
                    // hidden here even though a listener was set on it above.
                    otherTopicsViewHolder.seeAllHeader.setVisibility(View.GONE);
                    // This chip stands in for the missing related tags.
                    otherTopicsViewHolder.noTopicsChip.setVisibility(View.VISIBLE);
                }

                break;

            case 2: // Trending Fragment Episodes Header

                final EpisodesHeaderViewHolder tag_episodes_header_holder = (EpisodesHeaderViewHolder) holder;
                // Formatted with the first element's tag title only; unlike the two show sections,
                // no host name is used.
                tag_episodes_header_holder.episodesHeader.setText(String.format(mContext.getResources().getString(R.string.more_episodes_on_topic_from_others), trending_arraylist.get(0).tag.title));
                break;

            case 3: // tag-related episodes (These episodes utilize the general episode recyclerview listitem (cards with image, title, and subtitle)


                // Positions 3 and up are cards, and the type here is always 3, so position 3 reads
                // episodes_array index 0 and position 7 reads index 4.
                final Model_Trending_Episodes episode = trending_arraylist.get(0).episodes_array.get(holder.getAdapterPosition() - holder.getItemViewType());
                final EpisodesViewHolder episodesViewHolder = (EpisodesViewHolder) holder;

                // Picasso loads the episode image and the host image, and CircleTransform crops
                // each one round.
                Picasso.with(mContext).load(episode.imageUrl).transform(new CircleTransform()).into(episodesViewHolder.episodeImage);
                Picasso.with(mContext).load(episode.subImageUrl).transform(new CircleTransform()).into(episodesViewHolder.hostImage);

                episodesViewHolder.episodeTitle.setText(episode.title);
                episodesViewHolder.hostName.setText(episode.subTitle);
                episodesViewHolder.duration.setText(episode.durationFriendly);
                // episode.tag must be non-null here, because the chip text and its click handler
                // both read it.
                episodesViewHolder.chip.setText(episode.tag.title);

                episodesViewHolder.chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        analyticsBundle.clear();
                        // The key joins the episode's show id and tag title: show 12 with tag
                        // Prayer gives showId-12-Prayer, so events can be told apart per show.
                        analyticsBundle.putInt("showId-" + episode.showId + "-" + episode.tag.title, 1);
                        analyticsBundle.putInt("ministry_topic_selected", 1);
                        mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt("showId-" + episode.showId + "-" + episode.tag.title, 1);
                        facebookBundle.putInt("ministry_topic_selected", 1);
                        facebooklogger.logEvent("Topic", facebookBundle);


                        final Ministry_Fragment_Individual_Topic fragment = new Ministry_Fragment_Individual_Topic(); // Primary fragment to load with details.
                        final Bundle bundle = new Bundle();
                        // Unlike the related-tag chips, this page is keyed to the episode's own
                        // show id and tag, taken from the card rather than from the adapter.
                        bundle.putInt("Tag_Id", episode.tag.tagId); // send over the tag id.
                        bundle.putString("Tag_Title", episode.tag.title);
                        bundle.putInt("Show_Id", episode.showId);
                        bundle.putString("Host_Name", episode.subTitle);
                        bundle.putString("Show_Name", episode.subTitle); // send over the show name.
                        fragment.setArguments(bundle);

                        FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });

                // On card click, we load the ministry fragment
                episodesViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the episode's show and episode ids; loadMinistryFrag does nothing
                        // if either is null.
                        loadMinistryFrag(episode.showId, episode.episodeId);
                    }
                });

                // Show the user a bottomsheet dialog consisting of other options
                episodesViewHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The episode is looked up again from the holder's position at the time of
                        // the long press, not taken from the one captured at bind.
                        final Trending_Fragment_BottomSheet bottomSheetDialogFraq = new Trending_Fragment_BottomSheet();
                        bottomSheetDialogFraq.Trending_Fragment_BottomSheet(trending_arraylist.get(0).episodes_array.get((holder.getAdapterPosition() - holder.getItemViewType())), mContext);
                        bottomSheetDialogFraq.show(((MainActivity) mContext).getSupportFragmentManager(), "TrendingFragmentBottomSheet");
                        // Returning true consumes the long press, so the card's tap listener
                        // doesn't also fire.
                        return true;
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per episode, so 5 episodes give 8 rows; returning 0 for a null
        // or empty list keeps every bind from calling get(0) on it.
        return trending_arraylist == null || trending_arraylist.isEmpty() ? 0 : trending_arraylist.get(0).episodes_array.size() + 3; // otherwise, return the size.
    }


    /**
     * Views of one episode card: card_container carries the tap and long-press listeners, and the
     * episode_tag chip carries the tag tap.
     */
    private class EpisodesViewHolder extends RecyclerView.ViewHolder {

        private ImageView episodeImage, hostImage;
        private TextView episodeTitle, hostName, duration;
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
     * Row 0 holder: the section header and the nested horizontal list.
     */
    private class MinistryEpisodesViewHolder extends RecyclerView.ViewHolder {

        private TextView header;
        private RecyclerView horizontalRecylerView;

        private MinistryEpisodesViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.header);
            horizontalRecylerView = itemView.findViewById(R.id.episodes_recycler_view);
        }
    }

    /**
     * Row 2 holder, with a single text view.
     */
    private class EpisodesHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView episodesHeader;

        private EpisodesHeaderViewHolder(final View itemView) {
            super(itemView);

            // Identify the views
            episodesHeader = itemView.findViewById(R.id.episodes_header);

        }
    }

    /**
     * Row 1 holder: the header text, the see-all view, the group that chips are added to, and the
     * chip shown when no related tags exist.
     */
    private class OtherTopicsViewHolder extends RecyclerView.ViewHolder {

        private TextView seeAllHeader, tagHeader;
        private ChipGroup chipGroup;
        private Chip noTopicsChip;

        private OtherTopicsViewHolder(final View itemView) {
            super(itemView);

            // Identify the views
            seeAllHeader = itemView.findViewById(R.id.see_all_tv);
            tagHeader = itemView.findViewById(R.id.topics_header);
            chipGroup = itemView.findViewById(R.id.topics_chip_group);
            noTopicsChip = itemView.findViewById(R.id.no_related_topics_chip);
        }
    }


    @Override
    public int getItemViewType(int position) {

        // Position 0 gives 0, 1 gives 1, 2 gives 2, and 3 or any later position gives 3;
        // onBindViewHolder subtracts that 3 to find the episode index.
        return position == 2 ? 2 : ((position == 1) ? 1 : ((position == 0) ? 0 : 3));
    }

    // Triggered when an episode card is clicked.
    private void loadMinistryFrag(final Integer showId, final Integer episodeId) {

        // Load the called Episode details
        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
            // Each endpoint list starts with a template whose %s placeholders are matched in order
            // by the values added after it: one here, the episode id.
            episode_endpoint.add("https://podcast-api.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());
            // The episode request goes first, and the show request is only built inside its
            // callback, so the show page never opens before the episode details arrive.
            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList returned_ArrayList) {
                    // The raw list is added as it is; its elements are taken to be episode models.
                    episode_details_array_list.addAll(returned_ArrayList);

                    // Populate the list for the API Call that requests show details of the respective episode
                    show_endpoint.add("https://podcast-api.example/v2/shows/%s?utcOffsetHours=%s"); // Load the endpoint consisting of the show_id parameter
                    show_endpoint.add(String.valueOf(showId)); // Show Id that we are keying into
                    show_endpoint.add(String.valueOf(-5)); // EST is -5
                    // Reassigns the shared field, replacing the episode request that has just
                    // finished.
                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList returned_ArrayList) {
                            // This runs after both results are in. Both lists were made fresh by
                            // this click, so they hold only this episode and its show.
                            show_details_array_list.addAll(returned_ArrayList);

                            // Detach the existing ministry fragment
                            Fragment fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // Detaching happens only when a fragment is found and still attached;
                            // if none is found, the replace below runs alone.
                            if (fragment != null && !fragment.isDetached()) {
                                ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().detach(fragment).commit();
                            }

                            // Create instance of the ministry fragment passing the two arraylist
                            ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content, Ministry_Fragment.newInstance(show_details_array_list, episode_details_array_list), "Ministry Fragment").addToBackStack("Ministry Fragment").commit();

                        }
                    });
                }
            });
        }
    }

}
