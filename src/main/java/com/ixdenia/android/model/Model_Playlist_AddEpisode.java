/*
 * Maps the success field of a response onto an unparsed String.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_Playlist_AddEpisode {

    @SerializedName("success")
    public String success;

}
