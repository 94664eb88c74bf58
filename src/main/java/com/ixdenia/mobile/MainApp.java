/*
 * Each time the application process starts, this schedules one daily wake-up alarm aimed at 09:00
 * local time that broadcasts to LocalNotificationReceiver, then asks Firebase for the instance ID
 * token and logs it. The alarm is cancelled and registered again on every start, so restarts
 * replace the schedule rather than stacking copies of it.
 */
package com.ixdenia.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixdenia.mobile.util.LocalNotificationReceiver;

import java.util.Calendar;

public class MainApp extends MultiDexApplication {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onCreate() {
        super.onCreate();


        // Starts from the current instant and moves only the clock fields to 09:00:00, so the date
        // stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // this only works for 24 hour intervals from the time it is set

        Calendar now = Calendar.getInstance();
        // Example: at 10:30 today's 09:00 has already passed, so the target becomes 09:00 tomorrow
        // and the delay is 22.5 hours; at 07:00 the delay is 2 hours.
        if (calendar.before(now)) { // if trigger point is before now
            calendar.add(Calendar.DAY_OF_MONTH, 1); // trigger tomorrow
        }
        Long alarmDelay = calendar.getTimeInMillis() - now.getTimeInMillis();

        Intent intent = new Intent(this, LocalNotificationReceiver.class);

        int requestCode = 1;
        // FLAG_CANCEL_CURRENT, together with the cancel call below, drops any earlier intent and
        // alarm under request code 1 before the new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // now plus alarmDelay is just the calendar's target time; an inexact repeating alarm lets
        // the system shift delivery to batch alarms, so it may fire near 09:00 rather than exactly
        // at it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis() + alarmDelay, AlarmManager.INTERVAL_DAY, pendingIntent);

        // Divides by 1000 so the logged trigger time is in epoch seconds.
        Log.d("NotificationReceiver", "AlarmManger Called and Set for " + ((now.getTimeInMillis() + alarmDelay) / 1000) + " , fires every day ");


        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed lookup only logs a warning; the token is logged and not stored
                        // anywhere here.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.d(TAG, token);

                    }
                });

    }
}
