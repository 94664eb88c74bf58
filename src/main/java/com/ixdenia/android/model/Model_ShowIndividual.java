/*
 * Describes one show as Gson decodes it from JSON: its basic details, its list of episodes, and
 * nested objects for an offer, the live stream running now, the next live stream and a linked show
 * on another site. Each @SerializedName key names the JSON property, so a Java field name can
 * differ from its key, as with the episode list and the offer's title and image. The episode list
 * and the four nested objects start as empty instances. If Gson builds this object through the
 * no-arg constructor and a key is missing from the JSON, readers get empty values rather than
 * null. The public fields and the getter and setter pairs read and write the same state.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a whole show, with its episodes and nested objects, can be passed
 * around as one value. Every field type declared here is Serializable too.
 */
public class Model_ShowIndividual implements Serializable {


    public OtherSiteshow getOtherSiteShow() {
        return otherSiteShow;
    }

    public void setOtherSiteShow(OtherSiteshow otherSiteShow) {
        this.otherSiteShow = otherSiteShow;
    }

    @SerializedName("showId")
    public Integer showId;
    @SerializedName("title")
    public String title;
    @SerializedName("hostName")
    public String hostName;
    @SerializedName("slug")
    public String slug;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("description")
    public String description;
    @SerializedName("donateUrl")
    public String donateUrl;
    @SerializedName("episodes")
    public ArrayList<Model_ShowIndividual_Episodes> individualShowEpisodesModel = new ArrayList<>();


    @SerializedName("offer")
    public Offer offer=new Offer();

    @SerializedName("liveNowStream")
    public LiveNowStream liveNowStream=new LiveNowStream();

    @SerializedName("nextLiveStream")
    public NextLiveStream nextLiveStream=new NextLiveStream();

    @SerializedName("otherSiteShow")
    public OtherSiteshow otherSiteShow = new OtherSiteshow();

    /**
     * This is a non-static inner class, so each instance keeps a hidden reference to the enclosing
     * show. Java serialization of it therefore writes that show as well.
     */
    public class OtherSiteshow implements Serializable
    {
        @SerializedName("title")
        public String title;

        @SerializedName("hostName")
        public String hostName;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("url")
        public String url;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDonateUrl() {
        return donateUrl;
    }

    public void setDonateUrl(String donateUrl) {
        this.donateUrl = donateUrl;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public LiveNowStream getLiveNowStream() {
        return liveNowStream;
    }

    public void setLiveNowStream(LiveNowStream liveNowStream) {
        this.liveNowStream = liveNowStream;
    }

    public NextLiveStream getNextLiveStream() {
        return nextLiveStream;
    }

    public void setNextLiveStream(NextLiveStream nextLiveStream) {
        this.nextLiveStream = nextLiveStream;
    }

    public ArrayList<Model_ShowIndividual_Episodes> getIndividualShowEpisodesModel() {
        return individualShowEpisodesModel;
    }

    public void setIndividualShowEpisodesModel(ArrayList<Model_ShowIndividual_Episodes> individualShowEpisodesModel) {
        this.individualShowEpisodesModel = individualShowEpisodesModel;
    }

    /**
     * The fields for title and image carry an offer_ prefix so they do not echo the show's own
     * title and imageUrl. Their JSON keys stay plain.
     */
    public class Offer implements Serializable {
        @SerializedName("title")
        public String offer_title;
        @SerializedName("buttonText")
        public String buttonText;
        @SerializedName("description")
        public String description;
        @SerializedName("imageUrl")
        public String offer_imageUrl;
        @SerializedName("url")
        public String url;
    }

    public class LiveNowStream implements Serializable {
        /**
         * The time fields are boxed Long, so they hold values beyond int range. A missing key
         * leaves null, and unboxing that null to a long throws NullPointerException.
         */
        @SerializedName("unixEndTimeInSec")
        public Long unixEndTimeInSec;
        @SerializedName("liveStreamUrl")
        public String liveStreamUrl;
        @SerializedName("liveStreamId")
        public Integer liveStreamId;
        @SerializedName("unixStartTimeInSec")
        public Long unixStartTimeInSec;
    }

    public class NextLiveStream implements Serializable {
        @SerializedName("unixEndTimeInSec")
        public Long unixEndTimeInSec;
        @SerializedName("liveStreamUrl")
        public String liveStreamUrl;
        @SerializedName("liveStreamId")
        public Integer liveStreamId;
        @SerializedName("unixStartTimeInSec")
        public Long unixStartTimeInSec;
    }
}
