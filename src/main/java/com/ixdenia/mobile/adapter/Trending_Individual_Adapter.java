/*
 * Shows one trending tag's page as a single list built from the first element of the given list.
 * Row 0 is a header with the tag's title, row 1 holds a chip group of its sub-tags, row 2 is the
 * episodes heading, and each later row is one episode. getItemViewType turns a position into one
 * of these four kinds, onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * it, so all three must agree on the numbers 0 to 3. Tapping a chip opens another tag page in the
 * activity's content container. Tapping an episode fetches the episode and then its show through
 * two chained requests before the show page replaces the content, and a long press opens a bottom
 * sheet for that episode.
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

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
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

public class Trending_Individual_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for fonts, colours, strings and image loads, and cast to MainActivity to reach its
     * fragment manager for every navigation, so it must be that activity.
     */
    private Context mContext;
    /**
     * Only element 0 is ever read: its tag, sub_tags_array and episodes_array feed all rows.
     */
    private ArrayList<Model_Trending_Individual> trending_arraylist;
    /**
     * Holds the request most recently started by loadMinistryFrag, and each of its two steps
     * replaces it with a new one.
     */
    private AppAsync async;
    public static int LOGIN_RESULT_CODE = 323;

    /**
     * The list reference is kept rather than copied, so later changes to it reach the rows only
     * once the adapter is notified.
     */
    public Trending_Individual_Adapter(Context context, ArrayList<Model_Trending_Individual> arraylist) {

        mContext = context;
        trending_arraylist = arraylist;
    }

    /**
     * Picks the layout from the view type given by getItemViewType: 0 is the tag header, 1 the
     * chip row, 2 the episodes heading and 3 an episode card.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {

            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_fragment_tags_section, parent, false);
                return new TagsHeaderViewHolder(view);

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_listitem, parent, false);

                return new TagsViewHolder(view);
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The branch is chosen by the holder's own view type, so the cast in each case matches the
        // holder that onCreateViewHolder built for it.
        int viewType = viewHolder.getItemViewType();

        switch (viewType) {

            case 0:


                TagsHeaderViewHolder tagsHeaderViewHolder = (TagsHeaderViewHolder) viewHolder;
                tagsHeaderViewHolder.seeAllHeader.setVisibility(View.GONE);

                // Every header shows the tag of element 0, whatever the position.
                Model_Trending_Individual.Tag tag = trending_arraylist.get(0).tag;

                String headerText = tag.title;
                tagsHeaderViewHolder.tagHeader.setText(headerText);


                break;

            case 1:

                TagsViewHolder tagsViewHolder = (TagsViewHolder) viewHolder;

                // The font is looked up once per bind and shared by every chip built below.
                Typeface customFont = ResourcesCompat.getFont(mContext, R.font.montserrat);

                // Chips are built in code, one per sub-tag of the first item. A rebound row still
                // holds the chips of its last bind, so the group is emptied first.
                tagsViewHolder.chipGroup.removeAllViews();
                for (int counter = 0; counter < trending_arraylist.get(0).sub_tags_array.size(); counter++) {

                    final Model_Trending_Tags model_trending_tags = trending_arraylist.get(0).sub_tags_array.get(counter);
                    Chip chip = new Chip(mContext);
                    chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    chip.setTypeface(customFont);
                    chip.setText(model_trending_tags.title);
                    chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                    chip.setChipEndPadding(15.0f);
                    // Spacing belongs to the group, so setting it on each pass gives the same
                    // result as setting it once.
                    tagsViewHolder.chipGroup.setChipSpacing(40);
                    tagsViewHolder.chipGroup.addView(chip);

                    // Each chip opens another tag page with only the sub-tag's id under Tag_Id,
                    // and the transaction goes on the back stack so Back returns to this tag.
                    chip.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Fragment fragment = new Trending_Individual_Fragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("Tag_Id", model_trending_tags.tagId);
                            fragment.setArguments(bundle);
                            final FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.content, fragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
                }

                break;

            case 2:

                EpisodesHeaderViewHolder episodesHeaderViewHolder = (EpisodesHeaderViewHolder) viewHolder;

                episodesHeaderViewHolder.episodesHeader.setText(mContext.getResources().getString(R.string.episodes_individual));

                break;

            // The episode index is the adapter position minus the view type 3, so the row at
            // position 3 shows episode 0 and position 5 shows episode 2.
            case 3:

                // Episode rows follow the three header rows
                final Model_Trending_Episodes model_trending_episodes = trending_arraylist.get(0).episodes_array.get(viewHolder.getAdapterPosition() - viewHolder.getItemViewType());
                EpisodesViewHolder episodesViewHolder = (EpisodesViewHolder) viewHolder;

                // Both images are cropped round by CircleTransform and loaded by Picasso into the
                // card's image views.
                Picasso.with(mContext).load(model_trending_episodes.imageUrl).transform(new CircleTransform())
                        .into(episodesViewHolder.episodeImage);

                Picasso.with(mContext).load(model_trending_episodes.subImageUrl).transform(new CircleTransform()).into(episodesViewHolder.hostImage);

                episodesViewHolder.episodeTitle.setText(model_trending_episodes.title);
                episodesViewHolder.hostName.setText(model_trending_episodes.subTitle);
                episodesViewHolder.duration.setText(model_trending_episodes.durationFriendly);
                episodesViewHolder.chip.setText(model_trending_episodes.tag.title);

                // The episode's tag chip opens a tag page like the sub-tag chips do, but also
                // passes the episode's show id under Show_Id.
                episodesViewHolder.chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Fragment fragment = new Trending_Individual_Fragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Tag_Id", model_trending_episodes.tag.tagId);
                        bundle.putInt("Show_Id", model_trending_episodes.showId);
                        fragment.setArguments(bundle);
                        final FragmentTransaction ft = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content, fragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });


                // A tap only starts the requests in loadMinistryFrag; the screen changes once both
                // have returned.
                episodesViewHolder.linearLayout.setOnClickListener(view -> loadMinistryFrag(model_trending_episodes.showId, model_trending_episodes.episodeId));

                episodesViewHolder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        Trending_Fragment_BottomSheet tfbs = new Trending_Fragment_BottomSheet();
                        // The episode is looked up again from the holder's position at press time,
                        // so the sheet shows whatever episode the row holds when it is pressed.
                        tfbs.Trending_Fragment_BottomSheet(trending_arraylist.get(0).episodes_array.get(viewHolder.getAdapterPosition() - viewHolder.getItemViewType()), mContext);
                        tfbs.show(((MainActivity) mContext).getSupportFragmentManager(), "Trending Fragment");
                        return true;
                    }
                });

                break;

        }
    }

    /**
     * Three fixed rows plus one per episode of element 0, so 4 episodes give 7 rows. A null or
     * empty list gives 0 rows, so onBindViewHolder never reads element 0 of an empty list.
     */
    @Override
    public int getItemCount() {

        return trending_arraylist != null && !trending_arraylist.isEmpty() ?
                trending_arraylist.get(0).episodes_array.size() + 3 : 0;
    }

    /**
     * Holds the header row's two labels: the see-all label, which is always hidden here, and the
     * tag title.
     */
    private class TagsHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView seeAllHeader, tagHeader;

        private TagsHeaderViewHolder(View itemView) {
            super(itemView);

            seeAllHeader = (TextView) itemView.findViewById(R.id.see_all_tv);
            tagHeader = (TextView) itemView.findViewById(R.id.tags_header);
        }

    }

    /**
     * Holds the group that onBindViewHolder fills with one chip per sub-tag.
     */
    private class TagsViewHolder extends RecyclerView.ViewHolder {

        private ChipGroup chipGroup;

        private TagsViewHolder(View itemView) {
            super(itemView);
            chipGroup = (ChipGroup) itemView.findViewById(R.id.tags_chip_group);
        }

    }

    private class EpisodesHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView episodesHeader;

        private EpisodesHeaderViewHolder(View itemView) {

            super(itemView);
            episodesHeader = (TextView) itemView.findViewById(R.id.episodes_header);
        }

    }

    /**
     * Holds the views of one episode card, including the tag chip and the container that takes
     * taps and long presses.
     */
    private class EpisodesViewHolder extends RecyclerView.ViewHolder {

        private ImageView episodeImage, hostImage;
        private TextView episodeTitle, hostName, duration;
        private LinearLayout linearLayout;
        private Chip chip;


        private EpisodesViewHolder(View itemView) {

            super(itemView);
            episodeImage = (ImageView) itemView.findViewById(R.id.episodeImage);
            hostImage = (ImageView) itemView.findViewById(R.id.hostImage);
            episodeTitle = (TextView) itemView.findViewById(R.id.episode_title);
            hostName = (TextView) itemView.findViewById(R.id.host_name);
            duration = (TextView) itemView.findViewById(R.id.duration);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.card_container);
            chip = (Chip) itemView.findViewById(R.id.episode_tag);
        }

    }

    /**
     * Fetches episode details, then show details, and only then replaces the content with a
     * Ministry_Fragment built from both result lists; with either id null it does nothing. Each
     * request gets a list holding a pattern with %s placeholders followed by one value per
     * placeholder, in order.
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

                    // The show request is started from inside this callback, so it begins only
                    // after the episode results have been added.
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

                            // An attached page under the same tag is detached first. A new one
                            // then replaces the content container under that tag and goes on the
                            // back stack, so Back returns to this list.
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
     * Positions 0, 1 and 2 are their own types, and every position from 3 on is type 3, so
     * position 10 gives 3.
     */
    @Override
    public int getItemViewType(int position) {

        return position == 2 ? 2 : position == 1 ? 1 : position == 0 ? 0 : 3;
    }
}
