/*
 * Gson target for a single episode: ids, title, description, date and URLs, a tags list, and three
 * nested objects for the full media, the clip and the show. The nested objects and the list start
 * as empty instances, so a response missing those keys still yields objects whose fields are null
 * instead of null references. The class and its inner classes implement Serializable; serializing
 * an instance also requires Model_Trending_Tags to be serializable. Every field also has a plain
 * getter and setter.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Model_EpisodeIndividual implements Serializable{


    /**
     * Full and Clip have identical fields but are separate classes, so a value of one cannot be
     * assigned to the other.
     */
    @SerializedName("full")
    public Full full = new Full();

    @SerializedName("clip")
    public Clip clip = new Clip();

    @SerializedName("show")
    public Show show = new Show();

    /**
     * The JSON key is tags but the field is tag; Gson reads the annotation, so the Java name can
     * change freely.
     */
    @SerializedName("tags")
    public ArrayList<Model_Trending_Tags> tag = new ArrayList<>();

    @SerializedName("episodeId")
    public Integer episodeId;

    /**
     * This is boxed, so a missing value deserializes as null; unboxing it into an int without a
     * check would throw NullPointerException.
     */
    @SerializedName("nextEpisodeId")
    public Integer nextEpisodeId;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    /**
     * The raw string from the response is kept; nothing here parses it.
     */
    @SerializedName("liveDate")
    public String liveDate;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("shareUrl")
    public String shareUrl;

    /**
     * This boxed Boolean is null when the key is absent, so a direct if
     * (getRequiresRegistration()) throws in that case.
     */
    @SerializedName("requiresRegistration")
    public Boolean requiresRegistration;

    public Integer getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(Integer episodeId) {
        this.episodeId = episodeId;
    }

    public Integer getNextEpisodeId() {
        return nextEpisodeId;
    }

    public void setNextEpisodeId(Integer nextEpisodeId) {
        this.nextEpisodeId = nextEpisodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Full getFull() {
        return full;
    }

    /**
     * Setters accept null, which replaces the empty default set at declaration.
     */
    public void setFull(Full full) {
        this.full = full;
    }

    public Clip getClip() {
        return clip;
    }

    public void setClip(Clip clip) {
        this.clip = clip;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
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

    public ArrayList<Model_Trending_Tags> getTag() {
        return tag;
    }

    public void setTag(ArrayList<Model_Trending_Tags> tag) {
        this.tag = tag;
    }

    /**
     * As a non-static inner class, serializing it also serializes the enclosing episode, which
     * works only because the outer class is Serializable too.
     */
    public class Full implements Serializable {

        /**
         * Durations arrive as strings, so arithmetic needs parsing first; the two friendly forms
         * are stored as received.
         */
        @SerializedName("durationSeconds")
        public String durationSeconds;

        @SerializedName("durationFriendly")
        public String durationFriendly;

        @SerializedName("durationFriendlyLong")
        public String durationFriendlyLong;

        /**
         * The URL is stored as sent; nothing here checks or decodes it.
         */
        @SerializedName("encodedFileUrl")
        public String encodedFileUrl;

        public String getDurationSeconds() {
            return durationSeconds;
        }

        public void setDurationSeconds(String durationSeconds) {
            this.durationSeconds = durationSeconds;
        }

        public String getDurationFriendly() {
            return durationFriendly;
        }

        public void setDurationFriendly(String durationFriendly) {
            this.durationFriendly = durationFriendly;
        }

        public String getDurationFriendlyLong() {
            return durationFriendlyLong;
        }

        public void setDurationFriendlyLong(String durationFriendlyLong) {
            this.durationFriendlyLong = durationFriendlyLong;
        }

        public String getEncodedFileUrl() {
            return encodedFileUrl;
        }

        public void setEncodedFileUrl(String encodedFileUrl) {
            this.encodedFileUrl = encodedFileUrl;
        }
    }

    /**
     * Same four fields as Full, mapped from the clip object.
     */
    public class Clip implements Serializable {

        @SerializedName("durationSeconds")
        public String durationSeconds;

        @SerializedName("durationFriendly")
        public String durationFriendly;

        @SerializedName("durationFriendlyLong")
        public String durationFriendlyLong;

        @SerializedName("encodedFileUrl")
        public String encodedFileUrl;

        public String getDurationSeconds() {
            return durationSeconds;
        }

        public void setDurationSeconds(String durationSeconds) {
            this.durationSeconds = durationSeconds;
        }

        public String getDurationFriendly() {
            return durationFriendly;
        }

        public void setDurationFriendly(String durationFriendly) {
            this.durationFriendly = durationFriendly;
        }

        public String getDurationFriendlyLong() {
            return durationFriendlyLong;
        }

        public void setDurationFriendlyLong(String durationFriendlyLong) {
            this.durationFriendlyLong = durationFriendlyLong;
        }

        public String getEncodedFileUrl() {
            return encodedFileUrl;
        }

        public void setEncodedFileUrl(String encodedFileUrl) {
            this.encodedFileUrl = encodedFileUrl;
        }
    }

    /**
     * A minimal show summary nested in the episode; showId is boxed and null when absent.
     */
    public class Show implements Serializable {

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

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }
    }

}
