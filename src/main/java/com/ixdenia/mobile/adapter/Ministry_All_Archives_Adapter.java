/*
 * Binds a list of archived episodes from one show into rows, and decides what a tap on each row
 * does. Each row shows the episode image, title and formatted date beside the same host image and
 * name. The constructor fixes the show id, host details, title and slug that every row shares, and
 * each bind reads one list item and wires its two click handlers. A tap either runs
 * loadMinistryFrag, opens a bottom sheet, or opens a login web page. loadMinistryFrag fetches the
 * episode and then the show before putting a new ministry fragment in place. The context must be a
 * MainActivity, or the casts in the handlers fail.
 */
package com.ixdenia.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.ixdenia.android.constant.Constants;
import com.ixdenia.android.model.Model_EpisodeIndividual;
import com.ixdenia.android.model.Model_ShowIndividual;
import com.ixdenia.android.model.Model_ShowIndividual_Full;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.Ministry_All_Archives_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Ministry_All_Archives_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Created again on every bind, and the click handlers read this field when tapped, so they use
     * whichever instance was set most recently.
     */
    private LSDatastore lsDatastore;
    private String hostImage;
    /**
     * Reassigned for each request in loadMinistryFrag, so after a full load it refers to the show
     * request.
     */
    private AppAsync async;
    private DBHandler dbHandler;
    /**
     * Row data; a null or empty list gives zero rows.
     */
    private ArrayList<Model_ShowIndividual_Full> show_archives_arraylist;
    /**
     * Shared by every row and passed unchanged to the bottom sheet and the login intent.
     */
    private String hostName, ministryTitle, slug;
    private Integer showId;

    /**
     * Stores the list and the show-wide details as given; nothing is fetched until a row is
     * tapped.
     */
    public Ministry_All_Archives_Adapter(Context context, ArrayList<Model_ShowIndividual_Full> list, Integer id, String hostImageUrl, String hostName, String title, String slug){

        this.mContext = context;
        this.show_archives_arraylist = list;
        this.showId = id;
        this.hostName = hostName;
        this.hostImage = hostImageUrl;
        this.ministryTitle = title;
        this.slug = slug;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ministry_fragment_archives_listitem, parent, false);

        return new ArchivesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // This cast holds because onCreateViewHolder only ever returns ArchivesViewHolder.
        final ArchivesViewHolder holder = (ArchivesViewHolder) viewHolder;
        lsDatastore = new LSDatastore(mContext);
        dbHandler = new DBHandler(mContext);
        // Reads by the holder's current adapter position rather than i. The plain-click handler
        // captures this item, while the long-click handler looks the item up again at press time.
        final Model_ShowIndividual_Full episodes_model = show_archives_arraylist.get(viewHolder.getAdapterPosition());
        Picasso.with(mContext).load(episodes_model.imageUrl).transform(new CircleTransform()).into(holder.episodeImage);
        Picasso.with(mContext).load(hostImage).transform(new CircleTransform()).into(holder.hostImage);
        holder.episodeTitle.setText(episodes_model.title);
        holder.host_name.setText(hostName);

        //code for changing Datetime to month, day, year format.================
        String liveDate = episodes_model.liveDate;
        // The live date must match this pattern exactly, with a literal T between date and time.
        // The time part is parsed, then dropped when the row shows weekday, short month, day
        // without a leading zero and year, in US English.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(liveDate);
            SimpleDateFormat destFormat = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
            String newDate = destFormat.format(parsed);
            holder.date.setText(newDate);
        } catch (ParseException e) {
            // When parsing fails, the date view is not set and keeps whatever text it had.
            e.printStackTrace();
        }
        //======================================================================

        holder.archiveLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true below consumes the long press, so the plain click handler does
                // not also fire.
                Ministry_All_Archives_BottomSheet bottomSheet = new Ministry_All_Archives_BottomSheet();
                bottomSheet.Ministry_All_Archives_BottomSheet(mContext, show_archives_arraylist.get(viewHolder.getAdapterPosition()), hostImage, hostName, showId, ministryTitle, slug);
                // The cast to MainActivity is needed for its fragment manager.
                bottomSheet.show(((MainActivity)mContext).getSupportFragmentManager(), "Ministry Archives Fragment");
                return true;
            }
        });

        holder.archiveLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are four outcomes. An episode without registration loads at once. For a
                // registration-required episode, a logged-in follower of the show gets it loaded,
                // a logged-in non-follower gets the bottom sheet, and a logged-out user is sent to
                // the login page.
                if (!episodes_model.requiresRegistration) {
                    loadMinistryFrag(showId, episodes_model.episodeId);
                }
                else {
                    if (lsDatastore.isLoggedIn()) {
                        // Follow state for this show id comes from dbHandler.
                        if (!dbHandler.isFollowing(showId)) {
                            Ministry_All_Archives_BottomSheet bottomSheet = new Ministry_All_Archives_BottomSheet();
                            bottomSheet.Ministry_All_Archives_BottomSheet(mContext, show_archives_arraylist.get(viewHolder.getAdapterPosition()), hostImage, hostName, showId, ministryTitle, slug);
                            bottomSheet.show(((MainActivity)mContext).getSupportFragmentManager(), "Ministry Archives Fragment");
                        } else {
                            loadMinistryFrag(showId, episodes_model.episodeId);
                        }
                    }

                    if (!lsDatastore.isLoggedIn()) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // The login URL pattern from resources receives the show id. The extras
                        // carry the show, episode and slug, and the request code identifies the
                        // result when it comes back to the activity.
                        intent.putExtra("URL", String.format(mContext.getString(R.string.login_archive_url), showId));
                        intent.putExtra("Action", "Login Follow and Reload");
                        intent.putExtra("ShowId", showId);
                        intent.putExtra("EpisodeId", episodes_model.episodeId);
                        intent.putExtra("Slug", slug);
                        ((Activity)mContext).startActivityForResult(intent, Constants.LOGIN_FOLLOW_AND_RELOAD_REQUEST_CODE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null or empty list, otherwise the list's size.
        return show_archives_arraylist != null && !show_archives_arraylist.isEmpty() ? show_archives_arraylist.size() : 0;
    }

    /**
     * Holds the six row views, so the view lookups run once per inflated row.
     */
    private class ArchivesViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout archiveLinearLayout;
        private ImageView episodeImage, hostImage;
        private TextView episodeTitle, host_name, date;

        private ArchivesViewHolder(View itemView) {
            super(itemView);

            episodeImage = (ImageView) itemView.findViewById(R.id.episodeImage);
            episodeTitle = (TextView) itemView.findViewById(R.id.episode_title);
            host_name = (TextView) itemView.findViewById(R.id.host_name);
            date = (TextView) itemView.findViewById(R.id.episode_date);
            hostImage = (ImageView) itemView.findViewById(R.id.hostImage);
            archiveLinearLayout = (LinearLayout) itemView.findViewById(R.id.archive_container);
        }
    }

    /**
     * Does nothing unless both ids are non-null.
     */
    private void loadMinistryFrag(final Integer showId, Integer episodeId) {
        if (episodeId != null && showId != null) {
            // Each tap has its own requests and results, so an earlier tap's requests and the
            // lists its page got are left as they were.
            final ArrayList<String> episode_endpoint = new ArrayList<>();
            final ArrayList<String> show_endpoint = new ArrayList<>();
            final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<Model_ShowIndividual>();
            final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<Model_EpisodeIndividual>();
            // The pattern's single %s lines up with the episode id added next.
            episode_endpoint.add("https://podcast-api.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());
            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            // The show request is only built and started once the episode result arrives, so the
            // two fetches always run one after the other.
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList dataArray) {
                    // dataArray is a raw list, and its items are taken as episode models.
                    episode_details_array_list.addAll(dataArray);
                    show_endpoint.add("https://podcast-api.example/v2/shows/%s?utcOffsetHours=%s");
                    show_endpoint.add(String.valueOf(showId));
                    // The show pattern's two placeholders take the show id and then the fixed
                    // value -5.
                    show_endpoint.add(String.valueOf(-5));
                    async = new AppAsync(mContext, show_endpoint);
                    async.execute();
                    async.setListener(new AppAsync.AppAsyncTaskListener() {
                        @Override
                        public void onPostExecuteConcluded(String result, ArrayList dataArray) {
                            show_details_array_list.addAll(dataArray);
                            // Looks up any ministry fragment that is already shown, using the same
                            // tag this method adds below.
                            Fragment ministry_fragment = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");

                            // An attached fragment is detached first; one that is already detached
                            // is skipped. A new fragment built from both lists then replaces the
                            // content area and goes on the back stack.
                            if (ministry_fragment != null && !ministry_fragment.isDetached()) {
                                ((MainActivity)mContext).getSupportFragmentManager().beginTransaction().detach(ministry_fragment).commit();
                            }

                            ((MainActivity)mContext).getSupportFragmentManager().beginTransaction().replace(R.id.content, Ministry_Fragment.newInstance(show_details_array_list, episode_details_array_list), "Ministry Fragment").addToBackStack("Ministry Fragment").commit();
                        }
                    });
                }
            });
        }
    }

    /**
     * Every position is its own view type, so a row holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
