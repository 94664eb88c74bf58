/*
 * Binds each show into a row with a circular host image and host and title text. Tapping the image
 * opens the show's URL in whichever app handles it. Rows come from the layout id given to the
 * constructor. getItemCount and onBindViewHolder apply the same three-part check, so the
 * placeholder row is left unbound.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.model.Model_UserFollowedShows_OtherSites;
import com.ixdenia.android.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the shows held by the first element of the followed-other-sites list. With a null or empty
 * list, or an empty show list, it still reports one row so the no-content area can show.
 */
public class Me_Oneplace_Adapter extends RecyclerView.Adapter<Me_Oneplace_Adapter.ViewHolder> {

    private Context mContext;

    /**
     * Layout resource id inflated for every row.
     */
    private Integer layoutResId;

    private ArrayList<Model_UserFollowedShows_OtherSites> following_othersites_arraylist;

    public Me_Oneplace_Adapter(Context mContext,
                               ArrayList<Model_UserFollowedShows_OtherSites> following_othersites_arraylist,
                               Integer layoutResId) {
        this.mContext = mContext;
        this.following_othersites_arraylist = following_othersites_arraylist;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // This is the same check as in getItemCount, so a row is filled only when shows exist and
        // position indexes that show list.
        if (following_othersites_arraylist != null && !following_othersites_arraylist.isEmpty()
                && !following_othersites_arraylist.get(0).oneplace_shows_arraylist.isEmpty()) {
            final Model_UserFollowedShows_OtherSites model = following_othersites_arraylist.get(0);
            holder.dataContainer.setVisibility(View.VISIBLE);
            holder.noContentContainer.setVisibility(View.GONE);
            Picasso.with(mContext).load(model.oneplace_shows_arraylist.get(position).imageUrl).transform(new CircleTransform()).into(holder.image);
            holder.hostname.setText(model.oneplace_shows_arraylist.get(position).hostName);
            // Selecting the text views is what lets TextView marquee scrolling run, if the layout
            // turns it on.
            holder.hostname.setSelected(true);
            holder.ministryname.setText(model.oneplace_shows_arraylist.get(position).title);
            holder.ministryname.setSelected(true);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at tap time, using the position captured at bind.
                    Uri uri = Uri.parse(model.oneplace_shows_arraylist.get(position).url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // Without an app that resolves ACTION_VIEW for the URI, startActivity would
                    // throw ActivityNotFoundException, so the tap does nothing instead.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, a first element holding 3 shows gives 3 rows, while a null list, an empty
        // list or an empty show list gives 1.
        return (following_othersites_arraylist != null && !following_othersites_arraylist.isEmpty()
                && !following_othersites_arraylist.get(0).oneplace_shows_arraylist.isEmpty())
                ? following_othersites_arraylist.get(0).oneplace_shows_arraylist.size() : 1;
    }

    /**
     * The views are looked up once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        private TextView hostname;

        private TextView ministryname;

        private LinearLayout noContentContainer;

        private LinearLayout dataContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.host_image);
            hostname = itemView.findViewById(R.id.host_name);
            ministryname = itemView.findViewById(R.id.ministry_name);
            noContentContainer = itemView.findViewById(R.id.no_content_container);
            dataContainer = itemView.findViewById(R.id.data_container);
        }
    }
}
