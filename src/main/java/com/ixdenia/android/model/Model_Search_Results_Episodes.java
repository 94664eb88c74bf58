/*
 * Gson target for one episode search hit: episodeId and showId, title, subTitle, the liveDate
 * string and an image URL; the boxed ids are null when absent.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_Search_Results_Episodes {

    @SerializedName("title")
    public String title;

    @SerializedName("episodeId")
    public Integer episodeId;

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("liveDate")
    public String liveDate;

    @SerializedName("imageUrl")
    public String imageUrl;

}
