/*
 * Shows the message list from the local Room database. Each view creation logs a view event to
 * Firebase Analytics and to Facebook app events, then starts DbAsync. DbAsync reads all messages
 * and the unread count on a background thread, broadcasts the count, and hands the list back to
 * the main thread for the adapter. onCreate sets the toolbar through the MainActivity host. A
 * RESULT_OK activity result rebuilds the fragment by detaching and reattaching it.
 */
package com.ixdenia.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdenia.android.R;
import com.ixdenia.android.room.database.LightSourceDB;
import com.ixdenia.android.room.entities.Messages;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.adapter.Message_Center_Adapter;

import java.util.List;

public class MessageCenter_Fragment extends Fragment {
    private RecyclerView recyclerView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebooklogger;
    /**
     * Reused across view builds, so each one is cleared before its single parameter is set.
     */
    private Bundle facebookBundle = new Bundle();
    private Bundle analyticsBundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        analyticsBundle.clear();
        analyticsBundle.putInt("message_center_view", 1);
        mFirebaseAnalytics.logEvent("Message_Center_View", analyticsBundle);

        //Facebook
        facebooklogger = AppEventsLogger.newLogger(getActivity());
        facebookBundle.clear();
        facebookBundle.putInt("message_center_view", 1);
        facebooklogger.logEvent("Message Center View", facebookBundle);

        View view = inflater.inflate(R.layout.messages_fragment, container, false);
        recyclerView = view.findViewById(R.id.messagelist);
        // A LinearLayoutManager with no orientation argument lays the messages out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The database work runs off the main thread, because Room refuses main-thread queries by
        // default.
        new DbAsync().execute();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).hideToolbar(View.VISIBLE);
        ((MainActivity) getActivity()).setToolbarTitle("Message Center");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code qualifies; only the result code is checked.
        if (resultCode == Activity.RESULT_OK) {
            // refresh the fragment
            getFragmentManager().beginTransaction()
                    .detach(MessageCenter_Fragment.this)
                    .attach(MessageCenter_Fragment.this)
                    .commit();
        }
    }

    // sends the unread message count as a broadcast
    public void SendBroadcast(Integer message){
        Intent intent=new Intent();
        intent.setAction("com.christianradio.android.messagebroadcastreceiver");
        intent.putExtra("UnRead Message Count",message);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The List parameter type is never filled, since execute is called with no arguments.
     */
    private class DbAsync extends AsyncTask<List<Messages>,Void,List<Messages>>{

        @Override
        protected List<Messages> doInBackground(List<Messages> ... params) {

            LightSourceDB db=LightSourceDB.getDatabase(getActivity().getApplicationContext());

            List<Messages> messages = db.messagesDao().getAllMessages();
            // The list and the count are separate queries, and the count is read after the list.
            SendBroadcast(db.messagesDao().getUnreadMessageCount());

            return messages;
        }

        @Override
        protected void onPostExecute(List<Messages> messages) {
            super.onPostExecute(messages);

            // Runs on the main thread, so the view can be touched here, and each load replaces any
            // previous adapter.
            recyclerView.setAdapter(new Message_Center_Adapter(getActivity(),messages));
        }
    }
}
