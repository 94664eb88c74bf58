/*
 * Shows the search tag results of the first Model_Search in the list as one chip per row, or a
 * single "no related topics" chip when that element has no tags. getItemCount and onBindViewHolder
 * apply the same four-part test, so the row count and what each row shows always agree. Tapping a
 * tag chip logs a selection event to Firebase Analytics and the Facebook app events logger. It
 * then replaces the content container with a Trending_Individual_Fragment that receives the tag's
 * id, and adds that change to the back stack.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.chip.Chip;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_Search;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.fragment.Trending_Individual_Fragment;

import java.util.ArrayList;

public class Search_Tags_Adapter extends RecyclerView.Adapter<Search_Tags_Adapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Model_Search> search_arraylist;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by every click and cleared before each event, so keys put in by an earlier tap are
     * not sent again with a later one.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();
    private AppEventsLogger facebooklogger;

    /**
     * Holds only the value last returned by getItemCount; nothing else reads it.
     */
    private Integer count = 0;

    public Search_Tags_Adapter(Context mContext, ArrayList<Model_Search> search_arraylist) {
        this.mContext = mContext;
        this.search_arraylist = search_arraylist;
    }

    /**
     * Each row layout holds both chips; a bind makes exactly one of them visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Chip chip;
        private Chip noTopicsChip;

        public ViewHolder(View view) {
            super(view);
            chip = view.findViewById(R.id.tag_chip);
            noTopicsChip = view.findViewById(R.id.no_related_topics_chip);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tags, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only element 0 of the list is read. For example, one Model_Search whose tags hold three
        // tagResults gives rows 0 to 2, each showing the title at its own position.
        if (search_arraylist != null && !search_arraylist.isEmpty() && search_arraylist.get(0).tags != null && !search_arraylist.get(0).tags.tagResults.isEmpty()) {
            final Model_Search model = search_arraylist.get(0);
            // Made on each bind and kept in fields, because the click listener below uses these
            // fields when a chip is tapped.
            facebooklogger = AppEventsLogger.newLogger(mContext);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

            holder.noTopicsChip.setVisibility(View.GONE);
            holder.chip.setVisibility(View.VISIBLE);

            Typeface custom_font = ResourcesCompat.getFont(mContext, R.font.montserrat);


            holder.chip.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.chip.setTypeface(custom_font);
            // getAdapterPosition indexes tagResults directly, since every row of this branch is a
            // tag.
            holder.chip.setText(model.tags.tagResults.get(holder.getAdapterPosition()).title);
            holder.chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            holder.chip.setChipEndPadding(15);
            holder.chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyticsBundle.clear();
                    analyticsBundle.putInt("Topic", 1);
                    // The tag's title becomes a bundle key with value 1, next to the fixed "Topic"
                    // key.
                    analyticsBundle.putInt(model.tags.tagResults.get(holder.getAdapterPosition()).title, 1);
                    mFirebaseAnalytics.logEvent("Search_Selected", analyticsBundle);
                    facebookBundle.clear();
                    facebookBundle.putInt("Topic", 1);
                    facebookBundle.putInt(model.tags.tagResults.get(holder.getAdapterPosition()).title, 1);
                    facebooklogger.logEvent("Search Selected", facebookBundle);
                    Trending_Individual_Fragment fragment = new Trending_Individual_Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Tag_Id", model.tags.tagResults.get(holder.getAdapterPosition()).tagId);
                    fragment.setArguments(bundle);
                    // The adapter's Context must be a MainActivity; any other Context makes this
                    // cast throw when a chip is tapped.
                    FragmentTransaction transaction = ((MainActivity) mContext).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
        else {
            // Reached only for the single placeholder row that getItemCount reports when there are
            // no tags. A holder that showed a tag before hides that chip.
            holder.chip.setVisibility(View.GONE);
            holder.noTopicsChip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, an empty list, null tags or empty tagResults all fall to the else branch,
        // giving the one placeholder row.
        if (search_arraylist != null && !search_arraylist.isEmpty() && search_arraylist.get(0).tags != null && !search_arraylist.get(0).tags.tagResults.isEmpty()) {
            count = search_arraylist.get(0).tags.tagResults.size();
        }
        else {
            count = 1;
        }
        return count;
    }
}
