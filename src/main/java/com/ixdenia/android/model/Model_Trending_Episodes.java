package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_Trending_Episodes implements Serializable {

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("episodeId")
    public Integer episodeId;

    @SerializedName("title")
    public String title;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("subImageUrl")
    public String subImageUrl;

    @SerializedName("durationFriendly")
    public String durationFriendly;

    @SerializedName("tag")
    public Model_Trending_Tags tag = new Model_Trending_Tags();
}
