/*
 * Stand-in for the Cast framework's CastButtonFactory (see CastContext in this folder for why).
 * With no cast routes to offer, the button gets an empty route selector.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        if (button != null) {
            button.setRouteSelector(MediaRouteSelector.EMPTY);
        }
    }
}
