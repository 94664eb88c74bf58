/*
 * Gson target for a show hit: image URL, title, boxed showId and host name, each null when absent.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_SearchShows_Results {
    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("showId")
    public Integer showId;

    @SerializedName("hostName")
    public String hostName;
}
