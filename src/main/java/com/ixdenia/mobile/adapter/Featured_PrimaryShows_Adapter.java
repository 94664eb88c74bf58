/*
 * Supplies the pages of a ViewPager of primary shows, inflating one view per show with its image,
 * title and host name, and using that view itself as the page key. getPageWidth picks a fraction
 * of the pager width from orientation, the selected_configuration string and a column count read
 * from resources, so wider layouts show several shows at once. A tap runs loadMinistryFrag, which
 * chains a show request and a first-episode request and then replaces the main content with a
 * ministry page. A long press opens a bottom sheet instead. Both paths cast the context to
 * MainActivity.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_Shows;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Home_Fragment_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Featured_PrimaryShows_Adapter extends PagerAdapter {
    private Context mContext;
    /**
     * Kept by reference; getCount and instantiateItem read it directly, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private ArrayList<Model_Shows> primary_shows_list;
    private LayoutInflater inflater;
    private AppAsync async;
    /**
     * Screen-width bucket name such as "sw600dp", read once here and matched against the string
     * cases in getPageWidth.
     */
    private String selectedConfig;
    /**
     * Starts as the constructor's value but is replaced with the orientation's resource value on
     * each getPageWidth call.
     */
    private int columns;

    public Featured_PrimaryShows_Adapter(Context context, ArrayList<Model_Shows> primary_shows_list, Integer gallery_columns) {
        this.mContext = context;
        this.primary_shows_list = primary_shows_list;
        this.columns = gallery_columns;
        inflater = LayoutInflater.from(mContext);
        selectedConfig = mContext.getResources().getString(R.string.selected_configuration);
        // Prints the chosen bucket to standard output each time an adapter is created.
        System.out.println("Selected Config " + selectedConfig);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view instantiateItem returned, so removing it undoes the addView made
        // there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return primary_shows_list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View home_fragment_primary_show_component = inflater.inflate(R.layout.home_fragment_primary_show_listitem, container, false);
        // position and the item are fixed when this page is built; both listeners below capture
        // them.
        final Model_Shows currentItem = primary_shows_list.get(position);
        LinearLayout cardView = home_fragment_primary_show_component.findViewById(R.id.card_container);
        ImageView thumbnailImage = home_fragment_primary_show_component.findViewById(R.id.ministryImage);
        TextView ministryTitle = home_fragment_primary_show_component.findViewById(R.id.ministry_name);
        TextView hostName = home_fragment_primary_show_component.findViewById(R.id.host_name);

        Picasso.with(mContext)
                .load(currentItem.imageUrl)
                .into(thumbnailImage);
        ministryTitle.setText(currentItem.title);
        hostName.setText(currentItem.hostName);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the show captured here; a null showId makes the tap do nothing.
                loadMinistryFrag(currentItem.showId);
            }
        });

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Home_Fragment_BottomSheet home_fragment_bottomSheet = new Home_Fragment_BottomSheet();
                // The bottom sheet gets the list entry at the captured position, read when the
                // press happens.
                home_fragment_bottomSheet.Home_Fragment_BottomSheet(primary_shows_list.get(position), mContext);
                home_fragment_bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Home Fragment");
                return true;
            }
        });
        // The pager places pages by its own offsets, so inserting at child index 0 does not set
        // where the page appears.
        container.addView(home_fragment_primary_show_component, 0);

        // The returned view is the key that isViewFromObject and destroyItem later receive.
        return home_fragment_primary_show_component;
    }

    // Share of the pager width per page, by orientation, screen width bucket and column count.
    @Override
    public float getPageWidth(int position) {
        // The column count comes from resources on every call, so a rotation changes page width
        // without rebuilding the adapter.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = mContext.getResources().getInteger(R.integer.landscape_gallery_columns);
        } else {
            columns = mContext.getResources().getInteger(R.integer.gallery_columns);
        }

        // Traced: portrait on sw600dp or sw720dp with 2 columns gives 0.55, so about 1.8 pages
        // show; landscape on sw240dp, sw320dp or sw480dp gives 0.5, two pages; landscape on
        // sw600dp or sw720dp with 3 columns gives 0.4, two and a half pages. Every other
        // combination, including other column counts or buckets, falls through to 1f, one
        // full-width page.
        switch (mContext.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                switch (selectedConfig) {
                    case "sw600dp":
                    case "sw720dp":
                        if (columns == 2) {
                            return 0.55f;
                        }
                        break;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                switch (selectedConfig) {
                    case "sw240dp":
                    case "sw320dp":
                    case "sw480dp":
                        return 0.5f;
                    case "sw600dp":
                    case "sw720dp":
                        if (columns == 3) {
                            return 0.4f;
                        }
                        break;
                }
                break;
        }
        return 1f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, so a view belongs to the page whose key equals it.
        return view.equals(object);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, and restoreState below ignores whatever it is
        // given.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    // Loads the show details, then its first episode, then opens the ministry page.
    private void loadMinistryFrag(Integer showId) {
        // Each tap has its own request and result lists, so a second tap neither adds to an
        // earlier tap's results nor changes its requests or the lists its page got.
        final ArrayList<String> episode_endpoint = new ArrayList<>();
        final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<>();
        final ArrayList<String> show_endpoint = new ArrayList<>();
        final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<>();
        // Without a showId no request is made.
        if (showId != null) {
            // The template is followed by its placeholder values in order: the show id, then -5
            // for utcOffsetHours.
            show_endpoint.add("https://api.media-host.example/v2/shows/%s?utcOffsetHours=%s");
            show_endpoint.add(String.valueOf(showId));
            show_endpoint.add(String.valueOf(-5));
            async = new AppAsync(mContext, show_endpoint);
            async.execute();
            // The raw response must hold Model_ShowIndividual items, since they are added to a
            // typed list and read as such below.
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
                    // Only episode 0 of show 0 is requested, its id filling the template's one
                    // placeholder.
                    episode_endpoint.add(String.valueOf(show_details_array_list.get(0).individualShowEpisodesModel.get(0).episodeId));
                    async = new AppAsync(mContext, episode_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList response) {
                            // No emptiness check is made on the episode results before they are
                            // handed to the page.
                            episode_details_array_list.addAll(response);
                            Fragment ministry_fragment = ((MainActivity) mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // An attached page under the "Ministry Fragment" tag is detached in a
                            // separate commit; the replace that follows installs a fresh page in
                            // R.id.content with that tag and records it on the back stack so Back
                            // restores the previous content.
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
