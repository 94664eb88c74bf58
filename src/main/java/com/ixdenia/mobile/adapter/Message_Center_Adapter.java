/*
 * Lists stored messages in a RecyclerView, and when there are none it shows one placeholder row
 * instead. A full bind checks network availability first, then whether the list is empty, and only
 * then fills a message row, styling it as read or unread. Tapping a row restyles it through a
 * "MarkRead" payload bind, marks an unread message read in the Room database on a background
 * DbAsync task, and opens its link in WebViewActivity. A long press opens a bottom sheet for that
 * message. Because every full bind resets visibility, sizing, colours and icons, recycled holders
 * never keep another row's look.
 */
package com.ixdenia.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenia.android.R;
import com.ixdenia.android.room.database.LightSourceDB;
import com.ixdenia.android.room.entities.Messages;
import com.ixdenia.android.util.Util;
import com.ixdenia.mobile.activity.MainActivity;
import com.ixdenia.mobile.activity.WebViewActivity;
import com.ixdenia.mobile.fragment.MessageCenter_Fragment_BottomSheet;

import java.lang.ref.WeakReference;
import java.util.List;

public class Message_Center_Adapter extends RecyclerView.Adapter<Message_Center_Adapter.ViewHolder> {

    private Context mContext;
    private List<Messages> mMessages;
    /**
     * Used on every full bind to choose between the no-service panel and the list content.
     */
    private Util util = new Util();

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView messageTitleTV;
        private TextView messageDateTV;
        private LinearLayout container;
        private AppCompatImageButton image;
        private LinearLayout noMessagesContainer;
        private LinearLayout noServiceContainer;
        private RelativeLayout view;

        private ViewHolder(View v) {
            super(v);
            messageTitleTV = v.findViewById(R.id.message_title_label);
            messageDateTV = v.findViewById(R.id.message_date_label);
            container = v.findViewById(R.id.message_container);
            image = v.findViewById(R.id.message_image);
            noMessagesContainer = v.findViewById(R.id.no_messages_container);
            noServiceContainer = v.findViewById(R.id.no_service_container);
            view = v.findViewById(R.id.messages_view_adapter);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.messages_listitem, viewGroup, false);
        // This sets an app-wide AppCompat switch that lets vector resources load as drawables; it
        // runs again on each holder creation.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, super forwards to the two-argument bind below, which redraws the whole
        // row.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
        else {
            // Only the first payload is read. "MarkRead" changes just the title colour and the
            // icon, leaving the text and the listeners from the last full bind in place.
            String result = payloads.get(0).toString();
            if (result.equals("MarkRead")) {
                holder.messageTitleTV.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_messages_read));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // The network is checked first, so when offline the no-service panel replaces the list
        // even if messages are stored.
        if (!util.isNetworkAvailable(mContext)) {
            holder.container.setVisibility(View.GONE);
            // The placeholder row is sized to fill the parent so the single panel covers the list
            // area.
            holder.view.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            holder.noMessagesContainer.setVisibility(View.GONE);
            holder.noServiceContainer.setVisibility(View.VISIBLE);
        }
        else {
            if (mMessages == null || mMessages.isEmpty()) {
                holder.container.setVisibility(View.GONE);
                holder.view.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                holder.noServiceContainer.setVisibility(View.GONE);
                holder.noMessagesContainer.setVisibility(View.VISIBLE);
            } else {
                // A holder that showed a placeholder panel before is shown as a message row again.
                holder.container.setVisibility(View.VISIBLE);
                holder.noServiceContainer.setVisibility(View.GONE);
                holder.noMessagesContainer.setVisibility(View.GONE);
                holder.view.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The current adapter position is used here, the same lookup the click handlers
                // make at tap time.
                final Messages message = mMessages.get(holder.getAdapterPosition());
                holder.messageTitleTV.setText(message.mTitle);
                holder.messageDateTV.setText(message.date);
                if (message.isRead) {
                    holder.messageTitleTV.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
                    holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_messages_read));
                } else {
                    // A holder that showed a read message before gets the unread look back: the
                    // plain text colour, which the date keeps, and the layout's unread icon.
                    holder.messageTitleTV.setTextColor(holder.messageDateTV.getTextColors());
                    holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_message_unread));
                }

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payload routes this refresh to the payload bind, so the row looks
                        // read at once, before the database write finishes.
                        notifyItemChanged(holder.getAdapterPosition(), "MarkRead");
                        // The database is only touched for messages still unread; the task gets
                        // the message id.
                        if (!message.isRead) {
                            System.out.println("Comes Here Messages");
                            new Message_Center_Adapter.DbAsync(mContext).execute(message.mId);
                        }
                        // FLAG_ACTIVITY_NEW_TASK allows the start to succeed even if the adapter's
                        // context is not an activity.
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // The link is read again from the list at the holder's current position,
                        // not from the message captured at bind time.
                        intent.putExtra("URL", mMessages.get(holder.getAdapterPosition()).offer_link);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                });

                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MessageCenter_Fragment_BottomSheet mc_bottomSheet = new MessageCenter_Fragment_BottomSheet();
                        // The bottom sheet receives the context and the current message, and is
                        // shown through MainActivity's fragment manager, so the context must be a
                        // MainActivity.
                        mc_bottomSheet.MessageCenter_Fragment_BottomSheet(mContext, mMessages.get(holder.getAdapterPosition()));
                        mc_bottomSheet.show(((MainActivity) mContext).getSupportFragmentManager(), "Message Center Fragment");
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One is reported for a null or empty list, so there is a row for the no-messages or
        // no-service panel.
        return mMessages != null && !mMessages.isEmpty() ? mMessages.size() : 1;
    }

    public Message_Center_Adapter(Context context, List<Messages> messages) {
        mMessages = messages;
        mContext = context;
    }

    /**
     * Marks one message read on a background thread, holding the context only weakly so a pending
     * task does not keep it alive.
     */
    private static class DbAsync extends AsyncTask<String, Void, String> {
        //Prevent Context Leak
        private WeakReference<Context> activityReference;

        DbAsync(Context context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... messages) {
            // The database comes from the application context, not the weakly held one, so it does
            // not depend on that activity's lifetime.
            LightSourceDB db = LightSourceDB.getDatabase(activityReference.get().getApplicationContext());
            // Only the first id passed to execute is marked; any extra ids are ignored.
            db.messagesDao().markAsRead(messages[0]);
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground returns this fixed string, so reaching onPostExecute means the write
            // returned without throwing.
            if (result.equals("Success")){
                Log.d("MessageCenterResult", "Success");
            }
        }
    }
}
