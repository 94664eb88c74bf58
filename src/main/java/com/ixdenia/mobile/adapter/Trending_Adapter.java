/*
 * Builds the trending screen as one list, all read from the first Model_Trending element. Row 0 is
 * a chip group of trending tags, row 1 an episodes header, and each later row an episode card.
 * getItemViewType maps positions to types 0, 1 and 2, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it by type. Tag chips, episode tag chips and the "see all"
 * header each swap the content container for another fragment on the back stack. Tapping a card
 * fetches episode and then show details through two chained AppAsync requests before opening
 * Ministry_Fragment, and a long press opens a bottom sheet for that episode.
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
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Trending;
import com.ixdenia.android.model.Model_Trending_Episodes;
import com.ixdenia.android.model.Model_Trending_Tags;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.ixdenia.mobile.fragment.Trending_AllTags_Fragment;
import com.ixdenia.mobile.fragment.Trending_Fragment_BottomSheet;
import com.ixdenia.mobile.fragment.Trending_Individual_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Trending_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context mContext;
    private ArrayList<Model_Trending> trending_arraylist;
    /**
     * Always holds the most recently created request; each step of loadMinistryFrag overwrites it.
     */
    private AppAsync async;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    public static int LOGIN_RESULT_CODE = 323;
    /**
     * Both bundles are shared by every chip listener and cleared at the start of each tap, so keys
     * from an earlier event are not resent.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();


    /**
     * The list must hold at least one element, because getItemCount and every bind read get(0).
     */
    public Trending_Adapter(Context mContext, ArrayList<Model_Trending> trending_arraylist)
    {
        this.mContext = mContext;
        this.trending_arraylist = trending_arraylist;
    }

    /**
     * Row 0: a chip group filled at bind time and a "see all" header.
     */
    private class TagsViewHolder extends RecyclerView.ViewHolder
    {

        private ChipGroup chipGroup;
        private TextView seeAllHeader;

        private TagsViewHolder(View view)
        {
            super(view);
            chipGroup = view.findViewById(R.id.tags_chip_group);
            seeAllHeader = view.findViewById(R.id.see_all_tv);
        }
    }

    private class EpisodesHeaderViewHolder extends RecyclerView.ViewHolder
    {

        private TextView episodesHeader;

        private EpisodesHeaderViewHolder(View view)
        {
            super(view);
            episodesHeader = view.findViewById(R.id.episodes_header);
        }
    }

    /**
     * One episode card: two images, three text fields, a tag chip and the clickable container.
     */
    private class EpisodesViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView episodeImage, hostImage;
        private TextView episodeTitle, hostName, duration;
        private LinearLayout linearLayout;
        private Chip chip;

        private EpisodesViewHolder(View view)
        {
            super(view);
            episodeImage = view.findViewById(R.id.episodeImage);
            hostImage = view.findViewById(R.id.hostImage);
            episodeTitle = view.findViewById(R.id.episode_title);
            hostName = view.findViewById(R.id.host_name);
            duration = view.findViewById(R.id.duration);
            linearLayout = view.findViewById(R.id.card_container);
            chip = view.findViewById(R.id.episode_tag);
        }
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view;

        // getItemViewType returns only 0, 1 or 2, so the default case is not reached from this
        // adapter.
        switch (viewType)
        {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trending_fragment_tags_section, parent, false);
                return new TagsViewHolder(view);

            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trending_fragment_episodes_header, parent, false);
                return new EpisodesHeaderViewHolder(view);

            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trending_episodes_listitem, parent, false);
                return new EpisodesViewHolder(view);

            default:
                return null;

        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        // The switch uses the holder's view type, which getItemViewType derived from the position.
        final int VIEWTYPE = holder.getItemViewType();

        switch (VIEWTYPE)
        {
            case 0:

                // The episode chip listeners in case 2 use these same fields, which are assigned
                // only in this case.
                facebooklogger = AppEventsLogger.newLogger(mContext);
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

                final TagsViewHolder tagsViewHolder = (TagsViewHolder) holder;

                Typeface custom_font = ResourcesCompat.getFont(mContext, R.font.montserrat);

                // Opens the all-tags page without arguments, unlike the tag chips, which pass a
                // tag id.
                tagsViewHolder.seeAllHeader.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Trending_AllTags_Fragment fragment = new Trending_AllTags_Fragment();

                        FragmentTransaction transaction = ((MainActivity) mContext)
                                        .getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                });

                // A rebound row still holds the chips of its last bind, so the group is emptied
                // first. Each pass then adds one new Chip per trending tag of the first element.
                tagsViewHolder.chipGroup.removeAllViews();
                // Tags come from element 0 of the list, the same element that supplies the
                // episodes.
                for (int i = 0; i < trending_arraylist.get(0).trending_tags_array.size();i++)
                {
                    final Model_Trending_Tags model_trending_tags = trending_arraylist.get(0).trending_tags_array.get(i);

                    Chip chip = new Chip(mContext);
                    chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    chip.setTypeface(custom_font);
                    chip.setText(model_trending_tags.title);
                    chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                    chip.setChipEndPadding(15);
                    // Sets the same spacing on every pass; the value does not depend on the tag.
                    tagsViewHolder.chipGroup.setChipSpacing(40);
                    tagsViewHolder.chipGroup.addView(chip);
                    chip.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            analyticsBundle.clear();
                            analyticsBundle.putInt("general_topic_selected", 1);
                            // The tag's title becomes a bundle key with value 1, alongside the
                            // fixed "general_topic_selected" key.
                            analyticsBundle.putInt(model_trending_tags.title, 1);
                            mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                            facebookBundle.clear();
                            facebookBundle.putInt("general_topic_selected", 1);
                            facebookBundle.putInt(model_trending_tags.title, 1);
                            facebooklogger.logEvent("Topic", facebookBundle);
                            Trending_Individual_Fragment fragment = new Trending_Individual_Fragment();
                            Bundle bundle = new Bundle();
                            // Only the tag id is passed here; the episode chip below also passes a
                            // show id.
                            bundle.putInt("Tag_Id", model_trending_tags.tagId);
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = ((MainActivity) mContext)
                                    .getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    });

                }
                break;

            case 1:

                EpisodesHeaderViewHolder episodesHeaderViewHolder = (EpisodesHeaderViewHolder) holder;
                episodesHeaderViewHolder.episodesHeader.setText(mContext.getResources().getString(R.string.episodes));
                break;

            case 2:

                // The view type is always 2 in this case, so this subtracts the two fixed rows.
                // For example, position 2 reads episode 0 and position 5 reads episode 3.
                final Model_Trending_Episodes model = trending_arraylist.get(0).trending_episodes_array.get(holder.getAdapterPosition() - holder.getItemViewType());

                final EpisodesViewHolder episodesViewHolder = (EpisodesViewHolder) holder;
                // Both images are loaded by Picasso and passed through CircleTransform before
                // display.
                Picasso.with(mContext).load(model.imageUrl).transform(new CircleTransform()).into(episodesViewHolder.episodeImage);
                Picasso.with(mContext).load(model.subImageUrl).transform(new CircleTransform()).into(episodesViewHolder.hostImage);

                episodesViewHolder.episodeTitle.setText(model.title);
                episodesViewHolder.hostName.setText(model.subTitle);
                episodesViewHolder.duration.setText(model.durationFriendly);

                episodesViewHolder.chip.setText(model.tag.title);
                episodesViewHolder.chip.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        analyticsBundle.clear();
                        analyticsBundle.putInt("ministry_topic_selected", 1);
                        // Key combines show id and tag title. For example, showId 12 and title
                        // "Faith" give "showId-12-Faith".
                        analyticsBundle.putInt("showId-" + model.showId + "-" + model.tag.title, 1);
                        mFirebaseAnalytics.logEvent("Topic", analyticsBundle);
                        facebookBundle.clear();
                        facebookBundle.putInt("ministry_topic_selected", 1);
                        facebookBundle.putInt("showId-" + model.showId + "-" + model.tag.title, 1);
                        facebooklogger.logEvent("Topic", facebookBundle);
                        Trending_Individual_Fragment fragment = new Trending_Individual_Fragment();
                        Bundle bundle = new Bundle();
                        // Sending both ids lets the opened page know the tag and the show the
                        // episode came from.
                        bundle.putInt("Tag_Id", model.tag.tagId);
                        bundle.putInt("Show_Id", model.showId);
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = ((MainActivity) mContext)
                                .getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });

                // A tap on the card fetches details first; the page opens only once both requests
                // have answered.
                episodesViewHolder.linearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadMinistryFrag(model.showId, model.episodeId);
                    }
                });

                episodesViewHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        Trending_Fragment_BottomSheet bottom_sheet = new Trending_Fragment_BottomSheet();
                        // The episode is looked up again at long-press time, using the holder's
                        // position at that moment.
                        bottom_sheet.Trending_Fragment_BottomSheet(trending_arraylist
                                .get(0).trending_episodes_array.get(
                                        holder.getAdapterPosition() - holder.getItemViewType()), mContext);

                        // Shown through the activity's fragment manager, so this also requires a
                        // MainActivity Context.
                        bottom_sheet.show(((MainActivity) mContext).getSupportFragmentManager(),
                                "TrendingFragmentBottomSheet");

                        return true;
                    }
                });

                break;

            default:
                return;
        }

    }

    @Override
    public int getItemCount()
    {
        // Episodes plus the tags row and the header row. For example, 10 episodes give 12 rows,
        // and 0 episodes still give the two fixed rows.
        return trending_arraylist.get(0).trending_episodes_array.size() + 2;
    }

    /**
     * Does nothing when either id is null. Otherwise it runs the episode request, then the show
     * request, then opens Ministry_Fragment with both results.
     */
    private void loadMinistryFrag(final Integer showId, final Integer episodeId) {

        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so a tap made before an earlier one's
            // requests finish changes neither those requests nor the lists its page gets.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();

            // The template holds one %s, and exactly one value is added after it.
            episode_endpoint.add("https://api.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());

            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList entity_data_object) {
                    // The episode result is stored before the show request begins, so both lists
                    // are filled by the time the fragment is built.
                    episode_details_array_list.addAll(entity_data_object);

                    // This list is filled only inside the episode callback, so the show request
                    // cannot start before the episode data has arrived.
                    show_endpoint.add("https://api.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(showId));
                    show_endpoint.add(String.valueOf(-5));

                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList entity_data_object) {
                            // Both result lists are handed to Ministry_Fragment.newInstance below.
                            show_details_array_list.addAll(entity_data_object);
                            // An existing page under the same tag is detached if it is still
                            // attached. Then a new instance is added under that tag and back-stack
                            // name.
                            Fragment fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            if (fragment != null && !fragment.isDetached()) {
                                ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().detach(fragment).commit();
                            }
                            ((MainActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content,
                                    Ministry_Fragment.newInstance(show_details_array_list, episode_details_array_list),
                                    "Ministry Fragment").addToBackStack("Ministry Fragment").commit();
                        }
                    });
                }
            });
        }
    }

    // Row 0 holds the tags section, row 1 the episodes header, the rest are episodes
    @Override
    public int getItemViewType(int position)
    {
        // For example, position 0 gives type 0, position 1 gives type 1, and positions 2, 3 and on
        // give type 2.
        if (position == 1)
        {
            return 1;
        }
        else if (position == 0)
        {
            return 0;
        }
        else
        {
            return 2;
        }

    }
}
