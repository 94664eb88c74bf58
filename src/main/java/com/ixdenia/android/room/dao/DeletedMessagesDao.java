package com.ixdenia.android.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.ixdenia.android.room.entities.DeletedMessages;

@Dao
public interface DeletedMessagesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDeletedMessage(DeletedMessages deletedMessage);
}
