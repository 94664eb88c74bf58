/*
 * Gson target for one playlist entry: two ids, title, date, image and media URLs, duration, type,
 * share URL and registration flag, plus a nested show summary. Both the class and its inner show
 * class implement Serializable. Getters and setters cover the scalar fields and show.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_Playlist_ListEpisodes implements Serializable{


    /**
     * The nested type is also named show, so the getter and setter spell out
     * Model_Playlist_ListEpisodes.show for the type. It starts empty, so a missing key leaves its
     * fields null rather than the object.
     */
    @SerializedName("show")
    public show show = new show();

    @SerializedName("episodeId")
    public Integer episodeId;

    @SerializedName("userPlaylistEpisodeId")
    public Integer userPlaylistEpisodeId;

    @SerializedName("title")
    public String title;

    @SerializedName("liveDate")
    public String liveDate;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("encodedFileUrl")
    public String encodedFileUrl;

    /**
     * An Integer count of seconds here, whereas Model_EpisodeIndividual keeps durations as
     * strings; 3725 is 1 h 2 min 5 s.
     */
    @SerializedName("durationSeconds")
    public Integer durationSeconds;

    @SerializedName("episodeType")
    public String episodeType;

    @SerializedName("shareUrl")
    public String shareUrl;

    /**
     * Null when absent, so unboxing it directly in a condition would throw.
     */
    @SerializedName("requiresRegistration")
    public Boolean requiresRegistration;

    public Integer getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(Integer episodeId) {
        this.episodeId = episodeId;
    }

    public Integer getUserPlaylistEpisodeId() {
        return userPlaylistEpisodeId;
    }

    public void setUserPlaylistEpisodeId(Integer userPlaylistEpisodeId) {
        this.userPlaylistEpisodeId = userPlaylistEpisodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLiveDate() {
        return liveDate;
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEncodedFileUrl() {
        return encodedFileUrl;
    }

    public void setEncodedFileUrl(String encodedFileUrl) {
        this.encodedFileUrl = encodedFileUrl;
    }

    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(Integer durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public String getEpisodeType() {
        return episodeType;
    }

    public void setEpisodeType(String episodeType) {
        this.episodeType = episodeType;
    }

    public Model_Playlist_ListEpisodes.show getShow() {
        return show;
    }

    public void setShow(Model_Playlist_ListEpisodes.show show) {
        this.show = show;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Boolean getRequiresRegistration() {
        return requiresRegistration;
    }

    public void setRequiresRegistration(Boolean requiresRegistration) {
        this.requiresRegistration = requiresRegistration;
    }



    /**
     * A lower-case inner class; its slug field has no accessor and is read directly. Being
     * non-static, serializing it also serializes the enclosing entry.
     */
    public class show implements Serializable {

        @SerializedName("showId")
        public Integer showId;

        @SerializedName("title")
        public String title;

        @SerializedName("hostName")
        public String hostName;

        @SerializedName("slug")
        public String slug;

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
    }

}
