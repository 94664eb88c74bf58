package com.ixdenia.android.room.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixdenia.android.room.dao.DeletedMessagesDao;
import com.ixdenia.android.room.dao.MessagesDao;
import com.ixdenia.android.room.entities.DeletedMessages;
import com.ixdenia.android.room.entities.Messages;

/**
 * The message center's Room database. Its file is not DBHandler's "lightsource_DB", whose
 * messages_table has other columns.
 */
@Database(entities = {Messages.class, DeletedMessages.class}, version = 1, exportSchema = false)
public abstract class LightSourceDB extends RoomDatabase {

    private static volatile LightSourceDB INSTANCE;

    public abstract MessagesDao messagesDao();

    public abstract DeletedMessagesDao deleted_messagesDao();

    public static LightSourceDB getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (LightSourceDB.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), LightSourceDB.class, "lightsource_room_DB").build();
                }
            }
        }
        return INSTANCE;
    }
}
