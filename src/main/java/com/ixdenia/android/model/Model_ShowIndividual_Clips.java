/*
 * Holds one clip entry decoded by Gson: a file URL, episode id, date, duration, registration flag,
 * type, title and image. Unlike its siblings it is not Serializable.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_ShowIndividual_Clips {

    @SerializedName("encodedFileUrl")
    public String encodedFileUrl;

    @SerializedName("episodeId")
    public Integer episodeId;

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
