/*
 * Holds the full details of one episode as decoded by Gson: a file URL, a playlist URL and a share
 * URL, plus the date, duration, type, title and image also found in the clip model. It is
 * Serializable so it can travel as one value, and every field can be null.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_ShowIndividual_Full implements Serializable {

    @SerializedName("episodeId")
    public Integer episodeId;

    @SerializedName("encodedFileUrl")
    public String encodedFileUrl;

    @SerializedName("encodedPlaylistUrl")
    public String encodedPlaylistUrl;

    @SerializedName("shareUrl")
    public String shareUrl;

    @SerializedName("liveDate")
    public String liveDate;

    @SerializedName("durationSeconds")
    public String durationSeconds;

    @SerializedName("requiresRegistration")
    public Boolean requiresRegistration;

    @SerializedName("episodeType")
    public String episodeType;

    @SerializedName("title")
    public String title;

    @SerializedName("imageUrl")
    public String imageUrl;


}
