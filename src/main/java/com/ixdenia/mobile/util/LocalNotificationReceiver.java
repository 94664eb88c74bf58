package com.ixdenia.mobile.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixdenia.android.R;
import com.ixdenia.android.async.AppAsync;
import com.ixdenia.android.model.Model_UserNotification;
import com.ixdenia.android.util.LSDatastore;
import com.ixdenia.mobile.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Alarm-driven receiver that fetches the user's notifications and posts the first one.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private ArrayList<String> endpoint_data = new ArrayList<>();
    private ArrayList<Model_UserNotification> model_array_list = new ArrayList<>();
    private PendingResult pending_result;

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer notification_trigger_hour = intent.getIntExtra("Notification_Trigger_Hour",0);
        Integer notification_trigger_minute = intent.getIntExtra("Notification_Trigger_Minute",0);

        // get current hour and minute
        Calendar calendar = Calendar.getInstance();
        Integer current_hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer current_minute = calendar.get(Calendar.MINUTE);

        Log.d("NotificationReceiver", "Send Notification");
        // Keeps the broadcast, and so the process, alive until the notification call returns.
        pending_result = goAsync();
        showNotification(context);
    }

    /**
     * Posts a notification only after the async call returns its list, then finishes the broadcast.
     */
    public void showNotification(Context context){

        // Fresh lists for each call, so a later alarm neither reuses this request nor posts an earlier reply
        endpoint_data = new ArrayList<>();
        model_array_list = new ArrayList<>();

        // Get stored data for user token
        LSDatastore ls_datastore = new LSDatastore(context);

        // MAKE APP API ASYNC CALL TO NOTIFICATION ENDPOINT
        endpoint_data.add("https://notifications-api.example/users/notification");
        endpoint_data.add("0");
        endpoint_data.add(ls_datastore.getToken()); // add token to params
        AppAsync async = new AppAsync(context, endpoint_data);
        async.execute();
        async.setListener(new AppAsync.AppAsyncTaskListener() {

            @Override
            public void onPostExecuteConcluded(String result, ArrayList list) {
                // add model array to Local_Notification_Receiver array list
                model_array_list.addAll(list);
                // No notifications (or a failed call): nothing to post
                if (model_array_list.isEmpty()) {
                    pending_result.finish();
                    return;
                }

                // send notification
                Intent intent = new Intent(context, MainActivity.class);
                // Only the first item sets the redirect, title and text.
                intent.putExtra("Redirect_From_Notification", model_array_list.get(0).episodeId);
                // If MainActivity is already in the task, the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this intent be sent only once; FLAG_UPDATE_CURRENT gives it this
                // item's redirect even while an earlier notification's intent is still pending.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                String CHANNEL_ID = context.getString(R.string.lightsource_channel_id);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(model_array_list.get(0).subject)
                        .setContentText(model_array_list.get(0).content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Check if the Android Version is Oreo or newer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Oreo a notification shows only on an existing channel; creating a
                    // channel whose ID already exists does not duplicate it.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,"Current Messages",NotificationManager.IMPORTANCE_DEFAULT);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                        notificationManager.notify(createNotificationId(), notificationBuilder.build());
                    }
                }
                else {
                    if (notificationManager != null) {
                        notificationManager.notify(createNotificationId(), notificationBuilder.build());
                    }
                }
                pending_result.finish();
            }

        });

    }

    public int createNotificationId(){
        // Create Notification Id Based on Time
        Date now = new Date();
        // Day, hour, minute and second form the id, so 31 23:59:59 gives 31235959, which fits in
        // an int; two notifications in the same second, or at the same time on the same day of
        // another month, share an id and the later replaces the earlier.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }
}
