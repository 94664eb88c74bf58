/*
 * Binds the episodes held inside one show model into archive rows. Every row uses the show's image
 * and host name, plus each episode's image, title and formatted date. Row count and item lookups
 * both go through the show model's episode list. A tap loads an episode at once, opens a bottom
 * sheet, or sends the user to the login page. Loading fetches the episode and then the show before
 * replacing the ministry fragment, and the context must be a MainActivity.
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
import com.ixdenia.android.model.Model_ShowIndividual_Episodes;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.Ministry_Details_Archives_BottomSheet;
import com.ixdenia.mobile.fragment.Ministry_Fragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Ministry_Details_Archives_Adapter extends RecyclerView.Adapter<Ministry_Details_Archives_Adapter.ViewHolder> {

    private Context mContext;
    /**
     * Rebuilt on each bind, so the click handlers read whichever instance was set last.
     */
    private LSDatastore lsDatastore;
    /**
     * Reassigned for every request in loadMinistryFrag.
     */
    private AppAsync async;
    private DBHandler dbHandler;
    /**
     * Supplies the episode list and the show id, image, host name and slug that all rows share.
     */
    private Model_ShowIndividual show_model;


    /**
     * Keeps the model as given; its episode list is read again on every bind and every count.
     */
    public Ministry_Details_Archives_Adapter(Context context, Model_ShowIndividual model){
        this.mContext = context;
        this.show_model = model;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached to the parent here, because RecyclerView adds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ministry_fragment_archives_listitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        // Uses the holder's current adapter position, and both click handlers capture this
        // episode.
        final Model_ShowIndividual_Episodes episodes_model = show_model.individualShowEpisodesModel.get(holder.getAdapterPosition());
        lsDatastore = new LSDatastore(mContext);
        dbHandler = new DBHandler(mContext);
        Picasso.with(mContext).load(episodes_model.imageUrl).transform(new CircleTransform()).into(holder.archiveEpisodeImage);
        Picasso.with(mContext).load(show_model.imageUrl).transform(new CircleTransform()).into(holder.archiveHostImage);
        holder.archiveEpsiodeTitle.setText(episodes_model.title);

        //code for changing Datetime to month, day, year format.================
        String liveDate = episodes_model.liveDate;
        // Input must match exactly, with a literal T. The output gives weekday, short month, day
        // without a leading zero and year in US English, and the time is dropped.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(liveDate);
            SimpleDateFormat destFormat = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
            String newDate = destFormat.format(parsed);
            holder.archiveDate.setText(newDate);
        } catch (ParseException e) {
            // When parsing fails, the date view is not updated.
            e.printStackTrace();
        }
        //======================================================================

        holder.archiveHostName.setText(show_model.hostName);

        holder.archiveLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap handler does not also run.
                Ministry_Details_Archives_BottomSheet bottomSheet = new Ministry_Details_Archives_BottomSheet();
                bottomSheet.Ministry_Details_Archives_BottomSheet(show_model, episodes_model, mContext);
                // Requires the context to be a MainActivity for its fragment manager.
                bottomSheet.show(((MainActivity)mContext).getSupportFragmentManager(), "Ministry Fragment");
                return true;
            }
        });

        holder.archiveLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An episode without registration loads at once. For a registration-required
                // episode, a logged-in user who follows the show gets it loaded, a logged-in
                // non-follower gets the bottom sheet, and a logged-out user goes to the login
                // page.
                if (!episodes_model.requiresRegistration) {
                    loadMinistryFrag(show_model.showId, episodes_model.episodeId);
                }
                else {
                    if (lsDatastore.isLoggedIn()) {
                        if (!dbHandler.isFollowing(show_model.showId)) {
                            // Prints the episode title and id to standard output before the sheet
                            // opens.
                            System.out.println("Data Entry - Title " + episodes_model.title + " EpisodeId - " + episodes_model.episodeId);
                            Ministry_Details_Archives_BottomSheet bottomSheet = new Ministry_Details_Archives_BottomSheet();
                            bottomSheet.Ministry_Details_Archives_BottomSheet(show_model, episodes_model, mContext);
                            bottomSheet.show(((MainActivity)mContext).getSupportFragmentManager(), "Ministry Fragment");
                        } else {
                            loadMinistryFrag(show_model.showId, episodes_model.episodeId);
                        }
                    }
                    else {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // The login URL pattern gets the show id. The extras carry show, episode
                        // and slug, and the request code identifies the result returned to the
                        // activity.
                        intent.putExtra("URL", String.format(mContext.getString(R.string.login_archive_url), show_model.showId));
                        intent.putExtra("Action", "Login Follow and Reload");
                        intent.putExtra("ShowId", show_model.showId);
                        intent.putExtra("EpisodeId", episodes_model.episodeId);
                        intent.putExtra("Slug", show_model.slug);
                        ((Activity) mContext).startActivityForResult(intent, Constants.LOGIN_FOLLOW_AND_RELOAD_REQUEST_CODE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the show model's episode list.
        return show_model.individualShowEpisodesModel.size();
    }

    /**
     * Caches the six row views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout archiveLinearLayout;
        private ImageView archiveEpisodeImage, archiveHostImage;
        private TextView archiveEpsiodeTitle, archiveHostName, archiveDate;

        private ViewHolder(View itemView) {
            super(itemView);
            archiveLinearLayout = (LinearLayout) itemView.findViewById(R.id.archive_container);
            archiveEpisodeImage = (ImageView) itemView.findViewById(R.id.episodeImage);
            archiveHostImage = (ImageView) itemView.findViewById(R.id.hostImage);
            archiveEpsiodeTitle = (TextView) itemView.findViewById(R.id.episode_title);
            archiveHostName = (TextView) itemView.findViewById(R.id.host_name);
            archiveDate = (TextView) itemView.findViewById(R.id.episode_date);
        }
    }

    /**
     * Each load has its own four lists, so it passes only this episode and show to the new
     * fragment, and an earlier load's requests and the lists its page got are left as they were.
     */
    private void loadMinistryFrag(final Integer showId, Integer episodeId) {
        final ArrayList<String> episode_endpoint = new ArrayList<>();
        final ArrayList<Model_EpisodeIndividual> episode_details_array_list = new ArrayList<Model_EpisodeIndividual>();
        final ArrayList<String> show_endpoint = new ArrayList<>();
        final ArrayList<Model_ShowIndividual> show_details_array_list = new ArrayList<Model_ShowIndividual>();
        // If either id is null, nothing is fetched.
        if (episodeId != null && showId != null) {
            // The single %s in this pattern lines up with the episode id added next.
            episode_endpoint.add("https://podcast-api.example/v2/episodes/%s");
            episode_endpoint.add(episodeId.toString());
            async = new AppAsync(mContext, episode_endpoint);
            async.execute();
            // The show request starts only inside the episode result callback, so the fetches run
            // in sequence.
            async.setListener(new AppAsync.AppAsyncTaskListener() {
                @Override
                public void onPostExecuteConcluded(String result, ArrayList dataArray) {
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
                            // Finds any ministry fragment already shown, using the tag this method
                            // adds below.
                            Fragment ministry_fragment = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("Ministry Fragment");
                            // An attached fragment is detached first. A new fragment built from
                            // both lists then replaces the content area and is added to the back
                            // stack, so Back returns to the earlier screen.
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
}
