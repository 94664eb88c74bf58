/*
 * Bottom sheet for one playlist episode: it shows the episode title and host name, and has a
 * single button that sends a request about that playlist entry to the server. The caller sets the
 * model and a Context through the void setter before showing it. setupDialog inflates the layout,
 * binds the views through getData and fills them. A tap sends one AppAsync request and dismisses
 * the sheet right away. On the reply, a success deletes the episode from the local database and
 * broadcasts a reload, and a failure broadcasts a message for display.
 */
package com.ixdenia.mobile.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;

import java.util.ArrayList;

public class Me_Fragment_Playlist_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView hostName, ministryTitle;
    /**
     * Null here makes setupDialog dismiss the sheet before inflating anything.
     */
    private Model_Playlist_ListEpisodes model;
    private LSDatastore lsDatastore;
    /**
     * Used only to send the broadcasts, which can run after the sheet has been dismissed.
     */
    private Context mContext;
    private DBHandler dbHandler;

    /**
     * A void method, not a constructor. Call it before showing the sheet so model and mContext are
     * set. A sheet the system recreates without it dismisses itself.
     */
    public void Me_Fragment_Playlist_BottomSheet(Model_Playlist_ListEpisodes model,Context ctx){
        this.model=model;
        this.mContext=ctx;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if(model==null){ dismiss(); return; }
        rootView= LayoutInflater.from(getContext()).inflate(R.layout.profile_fragment_playlist_bottomsheet,null);
        lsDatastore=new LSDatastore(getActivity());
        dbHandler=new DBHandler(getActivity());

        // Must precede the setText calls, since it assigns hostName and ministryTitle.
        getData();

        // populate data
        ministryTitle.setText(model.title);
        // A TextView scrolls a marquee only while selected, so this lets a long title scroll if
        // the layout asks for a marquee.
        ministryTitle.setSelected(true);
        // Reads the host through the nested show object, so model.show must be non-null here.
        hostName.setText(model.show.hostName);

        dialog.setContentView(rootView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void getData(){
        hostName=rootView.findViewById(R.id.hostname);
        ministryTitle=rootView.findViewById(R.id.title);
        Button button=rootView.findViewById(R.id.playlist_button);

        // setup click listener
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch(id){
            case R.id.playlist_button:
                ArrayList<String> endpoint=new ArrayList<>();
                // The order is endpoint template, token, then userPlaylistEpisodeId as text. The
                // local delete below uses episodeId instead.
                endpoint.add("https://api.media-platform.example/users/playlist-episode/%s");
                endpoint.add(lsDatastore.getToken());
                endpoint.add(String.valueOf(model.userPlaylistEpisodeId));

                AppAsync appAsync=new AppAsync(getActivity(),endpoint);
                appAsync.execute();
                appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                    @Override
                    public void onPostExecuteConcluded(String result, ArrayList data) {
                        // Only these two exact strings trigger a broadcast; any other first
                        // element is ignored, and data must not be empty.
                        switch(data.get(0).toString()){

                            case "Success: ":

                                // remove object from local database
                                dbHandler.deletePlaylistEpisode(model.episodeId);
                                // Same action, extras and tag as the following sheet, so one
                                // receiver can tell a reload from a display request.
                                SendBroadcast("Reload","Success","Profile Fragment");

                                break;

                            case "Failed: Unable to complete action":
                                SendBroadcast("Display","Failed",null);
                                break;
                        }
                    }
                });
                // The sheet closes without waiting for the reply; the callback still runs and
                // reports through mContext.
                dismiss();
                break;
        }
    }

    // this function sends a broadcast which is picked up by the receiver
    private void SendBroadcast(String action,String message,String tag){
        Intent intent=new Intent();
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action",action);
        intent.putExtra("Bottom Sheet Result",message);
        intent.putExtra("Bottom Sheet Fragment Tag",tag);
        mContext.sendBroadcast(intent);
    }
}
