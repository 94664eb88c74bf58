/*
 * Bottom sheet for one followed show: it shows the host image, host name and title, and has a
 * single button that sends the follow-show request for that show. The caller first passes the
 * model and a Context through the void setter. setupDialog then inflates the layout, binds the
 * views through getData and fills them from the model. On a tap, one AppAsync request goes out and
 * the sheet closes at once. The result callback then either deletes the show from the local
 * database and broadcasts a reload, or broadcasts a failure for display.
 */
package com.ixdenia.mobile.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_UserFollowedShows;
import com.ixdenia.android.ui.CircleTransform;
import com.ixdenia.android.util.DBHandler;
import com.ixdenia.android.util.LSDatastore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Me_Fragment_Following_BottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    private View rootView;
    private ImageView hostImage;
    private TextView hostName, ministryTitle;
    /**
     * Set only through the void setter; if it is still null, setupDialog dismisses the sheet
     * before inflating anything.
     */
    private Model_UserFollowedShows model;

    /**
     * Created in setupDialog, which also binds the button, so onClick can only run after both
     * exist.
     */
    private LSDatastore lsDatastore;
    /**
     * Kept from the caller and used to send the result broadcasts, which usually arrive after the
     * sheet has already been dismissed.
     */
    private Context mContext;
    private DBHandler dbHandler;

    /**
     * Declared void, so this is a method, not a constructor. It must be called before the sheet is
     * shown, because setupDialog reads model and SendBroadcast uses mContext. A sheet the system
     * recreates without it dismisses itself.
     */
    public void Me_Fragment_Following_BottomSheet(Model_UserFollowedShows model,Context ctx){
        this.model=model;
        this.mContext=ctx;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        if(model==null){ dismiss(); return; }
        rootView=LayoutInflater.from(getContext()).inflate(R.layout.profile_fragment_following_bottomsheet,null);
        lsDatastore=new LSDatastore(getActivity());
        dbHandler=new DBHandler(getActivity());

        // Must run before the setText calls below, since it assigns the view fields they use.
        getData();

        // populate data
        hostName.setText(model.hostName);
        ministryTitle.setText(model.title);
        // Picasso loads imageUrl asynchronously and applies CircleTransform before setting the
        // result on hostImage.
        Picasso.with(getActivity()).load(model.imageUrl).transform(new CircleTransform()).into(hostImage);

        dialog.setContentView(rootView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void getData(){
        hostImage=rootView.findViewById(R.id.follow_hostImage);
        hostName=rootView.findViewById(R.id.follow_hostname);
        ministryTitle=rootView.findViewById(R.id.follow_title);
        Button button=rootView.findViewById(R.id.follow_button);

        // setup click listener
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch(id){
            case R.id.follow_button:
                ArrayList<String> endpoint=new ArrayList<>();
                // The request list holds, in order, the endpoint template with its %s placeholder,
                // the token and then the show id as text.
                endpoint.add("https://api.media-platform.example/users/follow-show/%s");
                endpoint.add(lsDatastore.getToken());
                endpoint.add(model.showId.toString());

                AppAsync appAsync=new AppAsync(getActivity(),endpoint);
                appAsync.execute();
                appAsync.setListener(new AppAsync.AppAsyncTaskListener() {
                    @Override
                    public void onPostExecuteConcluded(String result, ArrayList data) {
                        // Only these two exact first-element strings are acted on; any other value
                        // sends no broadcast, and data must hold at least one element.
                        switch(data.get(0).toString()){

                            case "Success: ":

                                // remove object from local database
                                dbHandler.deleteShow(new Model_UserFollowedShows(model.showId));

                                // Success sends action "Reload" with the tag "Profile Fragment",
                                // while failure sends "Display" with a null tag.
                                SendBroadcast("Reload","Success","Profile Fragment");

                                break;

                            case "Failed: Unable to complete action":

                                SendBroadcast("Display","Failed",null);
                                break;
                        }
                    }
                });
                // The sheet closes right after the request starts, without waiting for the reply;
                // the callback still reports through mContext.
                dismiss();
                break;
        }
    }

    // this function sends a broadcast which is picked up by the receiver
    private void SendBroadcast(String action,String message,String tag){
        Intent intent=new Intent();
        // The playlist sheet sends this same action with the same three extra keys.
        intent.setAction("com.ixdenia.bottomsheet");
        intent.putExtra("Bottom Sheet Action",action);
        intent.putExtra("Bottom Sheet Result",message);
        intent.putExtra("Bottom Sheet Fragment Tag",tag);
        mContext.sendBroadcast(intent);
    }
}
