/*
 * Local SQLite store built on SQLiteOpenHelper with three tables: followed show ids, playlist
 * episode ids mapped to a user playlist entry id, and messages with title, date, offer link, a
 * read/unread status string and a 0/1 visibility flag. Each data method opens the database through
 * the helper and runs one insert, query, update or delete, and the write methods close the
 * database afterwards. deleteMessage hides a message by setting its visibility to 0 instead of
 * removing the row, and the visible-list and unread-count queries filter on that flag. Any version
 * change drops all three tables and recreates them empty.
 */
package com.ixdenia.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdenia.android.model.Model_Message_Center;
import com.ixdenia.android.model.Model_Playlist_ListEpisodes;
import com.ixdenia.android.model.Model_UserFollowedShows;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * row.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lightsource_DB";
    private static final String TABLE_NAME_FOLLOWING = "following_table";
    private static final String TABLE_NAME_PLAYLIST = "playlist_table";
    private static final String TABLE_NAME_MESSAGES = "messages_table";
    private static final String KEY_SHOW_ID = "show_id";
    private static final String KEY_PLAYLIST_EPISODEID = "episodeId";
    private static final String KEY_USER_PLAYLIST_EPISODEID = "userPlaylistEpisodeId";
    /**
     * Column names are shared by onCreate and the query methods; existing databases only pick up a
     * schema change after a version bump.
     */
    private static final String KEY_MSG_ID = "messageId";
    private static final String KEY_MSG_TITLE = "title";
    private static final String KEY_MSG_DATE = "date";
    private static final String KEY_MSG_OFFERLINK = "offerlink";
    private static final String KEY_MSG_STATUS = "status";
    private static final String KEY_MSG_ISVISIBLE = "isVisible";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create Tables
        db.execSQL("CREATE TABLE " + TABLE_NAME_FOLLOWING + "(" + KEY_SHOW_ID
                + " INTEGER PRIMARY KEY)");

        // episodeId is the key, so each episode maps to at most one user playlist entry id.
        db.execSQL("CREATE TABLE " + TABLE_NAME_PLAYLIST + "(" + KEY_PLAYLIST_EPISODEID
                + " INTEGER PRIMARY KEY," + KEY_USER_PLAYLIST_EPISODEID + " INTEGER)");

        // The message id is an INTEGER PRIMARY KEY, so inserting an id that is already present
        // fails: insert returns -1 and the old row is kept.
        db.execSQL("CREATE TABLE " + TABLE_NAME_MESSAGES + "(" + KEY_MSG_ID + " INTEGER PRIMARY KEY,"
                + KEY_MSG_TITLE + " TEXT,"
                + KEY_MSG_DATE + " TEXT,"
                + KEY_MSG_OFFERLINK + " TEXT,"
                + KEY_MSG_STATUS + " TEXT,"
                + KEY_MSG_ISVISIBLE + " INTEGER" +")");
    }

    /**
     * Ignores both version numbers. Every upgrade drops all three tables and rebuilds them, so
     * followed shows, playlist entries and messages are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop the older table if it exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FOLLOWING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGES);
        //Create Tables
        onCreate(db);
    }

    //Add ShowId into the DB
    public void addShow(Model_UserFollowedShows userFollowedShows) {
        // Inserting a show id that already exists hits the primary key; insert then returns -1 and
        // the existing row stays.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SHOW_ID, userFollowedShows.showId);
        db.insert(TABLE_NAME_FOLLOWING, null, contentValues);
        db.close();
    }

    //Check if User Following a Particular Show from DB
    public Boolean isFollowing(int showId) {
        // The int is concatenated into the SQL, so showId 42 gives "WHERE show_id = 42". The
        // result is true when the cursor has at least one row.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_FOLLOWING + " WHERE "
                + KEY_SHOW_ID + " = " + showId;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor.moveToFirst();
    }

    // Delete Show from DB
    public void deleteShow(Model_UserFollowedShows userFollowedShows) {
        // Uses a bound ? argument; an id that is not in the table deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_FOLLOWING, KEY_SHOW_ID + " = ?", new String[]{
                String.valueOf(userFollowedShows.getShowId())
        });
        db.close();
    }



    //*************PLAYLIST DB SETUP******************//


    // Add EpisodeId And UserPlaylistEpisodeId into the DB
    public void addPlaylistEpisode(Integer episodeId, Integer userPlaylistEpisodeId) {
        // A null userPlaylistEpisodeId is stored as NULL. A null episodeId lets SQLite assign a
        // rowid, because the key is INTEGER PRIMARY KEY.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PLAYLIST_EPISODEID, episodeId);
        contentValues.put(KEY_USER_PLAYLIST_EPISODEID, userPlaylistEpisodeId);
        db.insert(TABLE_NAME_PLAYLIST, null, contentValues);
        db.close();
    }

    //Check If EpisodeId is Added in the Database
    public Boolean isPlaylistEpisodeAdded(int episodeId) {
        String selectQuery = "SELECT * FROM " + TABLE_NAME_PLAYLIST + " WHERE "
                + KEY_PLAYLIST_EPISODEID + " = " + episodeId;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor.moveToFirst();
    }

    //Select UserPlaylistEpisodeId from DB
    public Integer getUserPlaylistEpisodeIdFromDB(Integer episodeId){

        // Gathers every matching row into a list and returns the first row's value, or null when
        // none matched. episodeId is the key, so at most one row matches: a stored row (7, 120)
        // makes a call with 7 return 120. A stored NULL comes back as 0 from getInt, and a null
        // episodeId builds "=null", which matches no row.
        List<Model_Playlist_ListEpisodes> listEpisodes = new ArrayList<>();

        String selectQuery = "SELECT "
                + KEY_USER_PLAYLIST_EPISODEID + " FROM "
                + TABLE_NAME_PLAYLIST  + " WHERE " + KEY_PLAYLIST_EPISODEID
                + " =" +episodeId;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery,null);

        if (cursor.moveToFirst())
        {
            do
            {
                Model_Playlist_ListEpisodes listEpisodesObj = new Model_Playlist_ListEpisodes();
                listEpisodesObj.setUserPlaylistEpisodeId(cursor.getInt(0));
                listEpisodes.add(listEpisodesObj);
            }
            while (cursor.moveToNext());
        }
        return listEpisodes.isEmpty() ? null : listEpisodes.get(0).userPlaylistEpisodeId;
    }

    //Delete EpisodeId - UserPlaylistEpisodeId from DB
    public void deletePlaylistEpisode(Integer episodeId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The condition is built by concatenation; whereArgs is null because there are no ?
        // placeholders.
        db.delete(TABLE_NAME_PLAYLIST, KEY_PLAYLIST_EPISODEID + " =" + episodeId,null);
        db.close();
    }


// ****************MSG DB SETUP**********************//

//Check if messageId is present in DB
    public Boolean checkMessageId(Integer messageId)
    {

        // Message ids are concatenated into the query the same way as the show and episode ids.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_MESSAGES + " WHERE " + KEY_MSG_ID + " =" + messageId;

        SQLiteDatabase db= this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery,null);

        // moveToLast is true whenever the query returned at least one row, which here means the id
        // exists.
        return cursor.moveToLast();
    }

    //Add new Messages to DB
    public void addNewMessage(Integer messageId, Model_Message_Center msgObj, String status, Integer isVisible)
    {
        // The id comes from the messageId argument, not from msgObj, and msgObj's own id is not
        // stored. status is free text: the unread count matches only the exact string 'unread',
        // and isMessageRead matches only 'read'. isVisible is stored as given, and the visibility
        // queries treat 1 as visible.
        SQLiteDatabase db =this.getWritableDatabase();

        ContentValues contentValues =new ContentValues();

        System.out.println( "Database Data - MsgId " + messageId);
        System.out.println( "Database Data - Title " + msgObj.getTitle());
        System.out.println( "Database Data - Date " + msgObj.getDate());
        System.out.println( "Database Data - Status " + status);

        contentValues.put(KEY_MSG_ID, messageId);
        contentValues.put(KEY_MSG_TITLE, msgObj.getTitle());
        contentValues.put(KEY_MSG_DATE, msgObj.getDate());
        contentValues.put(KEY_MSG_OFFERLINK, msgObj.getOfferlink());
        contentValues.put(KEY_MSG_STATUS, status);
        contentValues.put(KEY_MSG_ISVISIBLE, isVisible);
        db.insert(TABLE_NAME_MESSAGES, null, contentValues);
        db.close();
    }

    //Get VISIBLE Messages from DB
    public List<Model_Message_Center> getVisibleMessages()
    {
        // Reads columns by position, so it depends on onCreate's column order: 0 id, 1 title, 2
        // date, 3 offerlink. getString returns the integer id as decimal text, so 15 becomes "15".
        // Status is not copied, and the method returns an empty list when no row has isVisible =
        // 1.
        List<Model_Message_Center> messageList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_NAME_MESSAGES + " WHERE "+KEY_MSG_ISVISIBLE+" =1;" ;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery,null);

        if (cursor.moveToFirst()){
            do {
                Model_Message_Center msgObj = new Model_Message_Center();
                msgObj.setId(cursor.getString(0));
                msgObj.setTitle(cursor.getString(1));
                msgObj.setDate(cursor.getString(2));
                msgObj.setOfferlink(cursor.getString(3));
                messageList.add(msgObj);
            }
            while (cursor.moveToNext());
        }
        return messageList;
    }

    // fetching unreadMessageCount
    public int getUnreadMessageCount()
    {
        // Counts rows that are both unread and visible, so a hidden unread message is left out.
        // For example, rows (unread,1), (unread,0) and (read,1) give 1. This count is separate
        // from the one LSDatastore stores.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_MESSAGES + " WHERE "
                + KEY_MSG_STATUS + "=" + "'unread' AND "
                + KEY_MSG_ISVISIBLE + "=" + "1";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // checking whether particular msg status is read using msgId.
    public Boolean isMessageRead (String msgId)
    {
        // msgId is bound as an untyped argument, and SQLite applies the column's integer affinity
        // when comparing, so "15" matches the row with id 15.
        String selectQuery = "SELECT * FROM "
                + TABLE_NAME_MESSAGES + " WHERE "
                + KEY_MSG_ID + " =? AND "
                + KEY_MSG_STATUS + "='read'";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(msgId)});
        return cursor.moveToFirst();
    }

    // update message status from 'unread' to 'read'
    public void markAsRead(String msgId)
    {
        // Sets status to 'read' on the row with this id, leaving visibility unchanged; an unknown
        // id updates nothing.
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MSG_STATUS, "read");
        database.update(TABLE_NAME_MESSAGES, values, KEY_MSG_ID + "=?", new String[]{String.valueOf(msgId)});
        database.close();
    }

    //update message isVisible to 0(hidden) for DeleteMSG.
    public void deleteMessage(String msgId)
    {
        // The row stays, so checkMessageId still returns true for this id; only the queries that
        // filter on isVisible stop returning it.
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MSG_ISVISIBLE, 0);
        database.update(TABLE_NAME_MESSAGES, values, KEY_MSG_ID + "=?", new String[]{String.valueOf(msgId)});
        database.close();
    }
}
