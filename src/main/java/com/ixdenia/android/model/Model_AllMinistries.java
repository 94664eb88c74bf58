package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_AllMinistries {

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("title")
    public String title;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("imageUrl")
    public String imageUrl;
}
