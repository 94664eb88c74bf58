/*
 * Room entity storing one string message id as the primary key of its table, with a constructor
 * that sets the id and an empty one.
 */
package com.ixdenia.android.room.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "deleted_messages_table")
public class DeletedMessages implements Serializable {

    @NonNull
    @ColumnInfo(name = "id")
    @PrimaryKey
    public String messageId;

    public DeletedMessages(String messageId)
    {
        this.messageId = messageId;
    }
    public DeletedMessages(){

    }

}
