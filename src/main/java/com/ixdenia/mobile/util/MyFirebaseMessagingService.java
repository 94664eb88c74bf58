package com.ixdenia.mobile.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdenia.android.room.dao.MessagesDao;
import com.ixdenia.android.room.database.LightSourceDB;
import com.ixdenia.android.room.entities.Messages;
import com.ixdenia.android.util.LSDatastore;

import java.util.Map;

/**
 * Receives the broadcaster's push messages and stores each one as an unread message for the
 * message center. The library calls onMessageReceived on a background thread, so Room may be
 * queried here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data keys are the names of the messages_table columns.
        Map<String, String> data = remoteMessage.getData();
        MessagesDao messagesDao = LightSourceDB.getDatabase(getApplicationContext()).messagesDao();
        messagesDao.insertMessage(new Messages(data.get("id"), data.get("title"), data.get("date"),
                data.get("offerlink"), data.get("timestamp"), false));
        new LSDatastore(this).setMessageCount(messagesDao.getUnreadMessageCount());
    }
}
