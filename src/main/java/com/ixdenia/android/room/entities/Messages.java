/*
 * Room entity for one message row: a non-null string id as the primary key, plus title, date,
 * offer link, timestamp and a read flag, each stored under its named column. Fields are public and
 * are set either directly or through the all-fields constructor.
 */
package com.ixdenia.android.room.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "messages_table")
public class Messages implements Serializable {


    @NonNull
    @ColumnInfo(name = "id")
    @PrimaryKey
    public String mId;

    @ColumnInfo(name="title")
    public String mTitle;

    @ColumnInfo(name="date")
    public String date;

    @ColumnInfo(name="offerlink")
    public String offer_link;

    @ColumnInfo(name="timestamp")
    public String time_stamp;

    /**
     * Boxed Boolean, so this column can hold null as well as true or false.
     */
    @ColumnInfo(name = "isRead")
    public Boolean isRead;

    public Messages(String mId, String mTitle, String date, String offer_link, String time_stamp, Boolean isRead) {
        this.mId = mId;
        this.mTitle = mTitle;
        this.date = date;
        this.offer_link = offer_link;
        this.time_stamp = time_stamp;
        this.isRead = isRead;
    }

    public Messages() {
    }
}
