package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserFollowedShows {

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("title")
    public String title;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("unviewedContent")
    public boolean unviewedContent;

    public Model_UserFollowedShows() {
    }

    public Model_UserFollowedShows(Integer showId) {
        this.showId = showId;
    }

    public Integer getShowId() {
        return showId;
    }
}
