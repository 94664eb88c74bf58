/*
 * Describes one entry in a list of shows as decoded from JSON by Gson: ids, title, host, a summary
 * of the latest episode, links, flags and duration. It also holds nested objects for the next live
 * stream and for a show on another site. It mirrors Model_ShowIndividual but declares its own
 * nested classes with different shapes, so an object of one class cannot be assigned to the
 * other's fields. The nested objects start as empty instances, so after construction through the
 * no-arg constructor a reply without those keys leaves them empty rather than null.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_Shows implements Serializable {

    /**
     * Java serialization checks this number when it reads an object back. Keeping it at 1 lets
     * data written before a compatible change, such as an added field, still be read.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("showId")
    public Integer showId;
    @SerializedName("title")
    public String title;
    @SerializedName("hostName")
    public String hostName;
    @SerializedName("slug")
    public String slug;
    @SerializedName("latestEpisodeId")
    public Integer latestEpisodeId;
    @SerializedName("latestEpisodeTitle")
    public String latestEpisodeTitle;
    @SerializedName("latestEpisodeLiveDate")
    public String latestEpisodeLiveDate;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("podcastUrl")
    public String podcastUrl;
    /**
     * allowContact and hasLiveStreams are boxed Booleans, so they are null when the JSON omits
     * them. Unboxing that null throws NullPointerException.
     */
    @SerializedName("allowContact")
    public Boolean allowContact;
    @SerializedName("donateUrl")
    public String donateUrl;
    /**
     * Duration is the raw JSON string and must be parsed before any arithmetic.
     */
    @SerializedName("durationSeconds")
    public String durationSeconds;
    @SerializedName("url")
    public String url;
    @SerializedName("durationFriendly")
    public String durationFriendly;
    @SerializedName("hasLiveStreams")
    public Boolean hasLiveStreams;

    /**
     * This object is created once for each show. Because it is an inner-class instance, Java
     * serialization of it also writes the enclosing show.
     */
    @SerializedName("nextLiveStream")
    public NextLiveStream nextLiveStream=new NextLiveStream();

    @SerializedName("otherSiteShow")
    public Model_Shows.OtherSiteshow otherSiteShow = new Model_Shows.OtherSiteshow();

    public Model_Shows.OtherSiteshow getOtherSiteShow() {
        return otherSiteShow;
    }

    public void setOtherSiteShow(Model_Shows.OtherSiteshow otherSiteShow) {
        this.otherSiteShow = otherSiteShow;
    }

    public Integer getShowId() {
        return showId;
    }

    public void setShowId(Integer showId) {
        this.showId = showId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Integer getLatestEpisodeId() {
        return latestEpisodeId;
    }

    public void setLatestEpisodeId(Integer latestEpisodeId) {
        this.latestEpisodeId = latestEpisodeId;
    }

    public String getLatestEpisodeTitle() {
        return latestEpisodeTitle;
    }

    public void setLatestEpisodeTitle(String latestEpisodeTitle) {
        this.latestEpisodeTitle = latestEpisodeTitle;
    }

    public String getLatestEpisodeLiveDate() {
        return latestEpisodeLiveDate;
    }

    public void setLatestEpisodeLiveDate(String latestEpisodeLiveDate) {
        this.latestEpisodeLiveDate = latestEpisodeLiveDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public Boolean getAllowContact() {
        return allowContact;
    }

    public void setAllowContact(Boolean allowContact) {
        this.allowContact = allowContact;
    }

    public String getDonateUrl() {
        return donateUrl;
    }

    public void setDonateUrl(String donateUrl) {
        this.donateUrl = donateUrl;
    }

    public String getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(String durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDurationFriendly() {
        return durationFriendly;
    }

    public void setDurationFriendly(String durationFriendly) {
        this.durationFriendly = durationFriendly;
    }

    public Boolean getHasLiveStreams() {
        return hasLiveStreams;
    }

    public void setHasLiveStreams(Boolean hasLiveStreams) {
        this.hasLiveStreams = hasLiveStreams;
    }

    /**
     * Unlike Model_ShowIndividual.OtherSiteshow, this class has no url field, so Gson ignores a
     * "url" key inside otherSiteShow when decoding here.
     */
    public class OtherSiteshow implements Serializable
    {
        @SerializedName("title")
        public String title;

        @SerializedName("hostName")
        public String hostName;

        @SerializedName("imageUrl")
        public String imageUrl;

    }

    /**
     * Start and end times are Strings here, while Model_ShowIndividual.NextLiveStream uses Long.
     * Code that handles both must convert, for example by calling Long.parseLong on a string of
     * digits.
     */
    public class NextLiveStream implements Serializable {
        @SerializedName("unixEndTimeInSec")
        public String unixEndTimeInSec;
        @SerializedName("liveStreamUrl")
        public String liveStreamUrl;
        @SerializedName("liveStreamId")
        public Integer liveStreamId;
        @SerializedName("unixStartTimeInSec")
        public String unixStartTimeInSec;
    }

    public NextLiveStream getNextLiveStream() {
        return nextLiveStream;
    }

    public void setNextLiveStream(NextLiveStream nextLiveStream) {
        this.nextLiveStream = nextLiveStream;
    }

    /**
     * Returns the constant 1L. The method is static, so it is not tied to any particular show.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
