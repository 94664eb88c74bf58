/*
 * Holds one user notification from Gson: subject, image, content text and an episode id. The
 * episode id is null when the JSON has none.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserNotification {

    @SerializedName("subject")
    public String subject;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("content")
    public String content;

    @SerializedName("episodeId")
    public Integer episodeId;


}
