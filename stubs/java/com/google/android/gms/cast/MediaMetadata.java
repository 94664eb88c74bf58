/*
 * Stand-in for the Cast SDK's MediaMetadata (see MediaInfo in this folder for why). A media type
 * and string values by key.
 */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    private final int mediaType;
    private final Map<String, String> values = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return "MediaMetadata{type=" + mediaType + ", " + values + "}";
    }
}
