package com.ixdenia.mobile.cast;

/**
 * The episode file that plays on the show page, as a cast session is given it: its URL, its
 * duration in milliseconds, the episode and show titles, and the episode image.
 */
public class MediaItem {

    public final String url;
    public final long duration;
    public final String title;
    public final String subtitle;
    public final String imageUrl;

    public MediaItem(String url, long duration, String title, String subtitle, String imageUrl) {
        this.url = url;
        this.duration = duration;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }
}
