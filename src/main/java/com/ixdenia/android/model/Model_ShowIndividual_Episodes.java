/*
 * Holds one episode row as Gson decodes it from the JSON "episodes" array, which
 * Model_ShowIndividual keeps as a list of these objects. The fields are public and are also
 * reached through plain getter and setter pairs. All of them are object types, so any key missing
 * from the JSON leaves null.
 */
package com.ixdenia.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_ShowIndividual_Episodes implements Serializable {
    @SerializedName("episodeId")
    public Integer episodeId;
    @SerializedName("title")
    public String title;
    @SerializedName("liveDate")
    public String liveDate;
    @SerializedName("imageUrl")
    public String imageUrl;
    /**
     * Duration is kept as the JSON string, so arithmetic needs a parse first. Long.parseLong
     * throws NumberFormatException on text that is not an integer, for example "12.5".
     */
    @SerializedName("durationSeconds")
    public String durationSeconds;
    @SerializedName("durationFriendly")
    public String durationFriendly;
    @SerializedName("durationFriendlyLong")
    public String durationFriendlyLong;
    /**
     * This is a boxed Boolean, so it is null when the key is absent. Unboxing it in an if test
     * then throws NullPointerException, whereas Boolean.TRUE.equals(requiresRegistration) yields
     * false for null.
     */
    @SerializedName("requiresRegistration")
    public Boolean requiresRegistration;

    public Integer getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(Integer episodeId) {
        this.episodeId = episodeId;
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

    public Boolean getRequiresRegistration() {
        return requiresRegistration;
    }

    public void setRequiresRegistration(Boolean requiresRegistration) {
        this.requiresRegistration = requiresRegistration;
    }
}
