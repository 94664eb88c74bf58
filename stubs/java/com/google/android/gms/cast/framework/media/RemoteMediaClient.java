/*
 * Stand-in for the Cast framework's RemoteMediaClient (see CastContext in the parent folder for
 * why). With no receiver to talk to, it only remembers what it was last asked to do.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private MediaLoadOptions loadOptions;
    private long seekPosition = -1;

    public RemoteMediaClient() {
    }

    public synchronized void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        this.loadOptions = options;
        this.seekPosition = -1;
    }

    public synchronized void seek(long position) {
        this.seekPosition = position;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Where the receiver plays: the loaded position, or the last seek after the load. */
    public synchronized long getApproximateStreamPosition() {
        return seekPosition >= 0 ? seekPosition : loadOptions.getPlayPosition();
    }

    @Override
    public synchronized String toString() {
        return "RemoteMediaClient{" + mediaInfo + ", " + loadOptions + ", seek=" + seekPosition + "}";
    }
}
