/*
 * Holds one followed show from another site as Gson decodes it: id, title, host, image and url.
 * There are no getters or setters, so callers read the public fields directly.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserFollowedShows_OtherSites_Oneplace {
    @SerializedName("showId")
    public Integer showId;

    @SerializedName("title")
    public String title;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("url")
    public String url;
}
