/*
 * Gson target for one entry in the liveNow array: show and stream ids, titles, host name, stream
 * and image URLs, and start and end times.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

public class Model_LiveSchedule_LiveNow {



    @SerializedName("showId")
    public Integer showId;

    /**
     * These are Unix seconds, not milliseconds; multiply by 1000 before comparing with
     * System.currentTimeMillis.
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
