/*
 * Stand-in for the Cast SDK's MediaLoadOptions (see MediaInfo in this folder for why): whether to
 * play at once, and where to start.
 */
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private final boolean autoplay;
    private final long playPosition;

    private MediaLoadOptions(boolean autoplay, long playPosition) {
        this.autoplay = autoplay;
        this.playPosition = playPosition;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    @Override
    public String toString() {
        return "MediaLoadOptions{autoplay=" + autoplay + ", position=" + playPosition + "}";
    }

    public static class Builder {
        private boolean autoplay = true;
        private long playPosition;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, playPosition);
        }
    }
}
