/*
 * Gson target for one show search hit: title, subTitle, image URL, slug, and a boxed showId and
 * latestEpisodeId that are null when their keys are absent.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_Search_Results_Shows {

    @SerializedName("title")
    public String title;

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("slug")
    public String slug;

    @SerializedName("latestEpisodeId")
    public Integer latestEpisodeId;
}
