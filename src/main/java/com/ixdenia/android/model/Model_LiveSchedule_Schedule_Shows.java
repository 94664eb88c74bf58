/*
 * Gson target for one show in a schedule day. It has the same fields as a live-now entry but is
 * Serializable, so it can be stored or passed as one object.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_LiveSchedule_Schedule_Shows implements Serializable {

    @SerializedName("showId")
    public Integer showId;

    /**
     * Seconds since the Unix epoch, boxed, and null when absent.
     */
    @SerializedName("unixEndTimeInSec")
    public Long unixEndTimeInSec;

    @SerializedName("hostName")
    public String hostName;

    @SerializedName("showTitle")
    public String showTitle;

    @SerializedName("liveStreamTitle")
    public String liveStreamTitle;

    @SerializedName("unixStartTimeInSec")
    public Long unixStartTimeInSec;

    @SerializedName("liveStreamUrl")
    public String liveStreamUrl;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("liveStreamId")
    public Integer liveStreamId;
}
