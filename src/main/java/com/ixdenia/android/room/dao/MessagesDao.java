package com.ixdenia.android.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixdenia.android.room.entities.Messages;

import java.util.List;

@Dao
public interface MessagesDao {

    @Query("SELECT * FROM messages_table ORDER BY timestamp DESC")
    List<Messages> getAllMessages();

    @Query("DELETE FROM messages_table WHERE id = :id")
    void deleteMessage(String id);

    @Query("UPDATE messages_table SET isRead = 1 WHERE id = :id")
    void markAsRead(String id);

    // A message delivered again keeps the row already stored, and so its read state.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertMessage(Messages message);

    @Query("SELECT COUNT(*) FROM messages_table WHERE isRead = 0")
    int getUnreadMessageCount();
}
