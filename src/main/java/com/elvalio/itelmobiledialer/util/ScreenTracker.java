/*
 * Writes one info line tagged ScreenTracker to the log on each track call; no screen name is
 * recorded and nothing else is done.
 */
package com.elvalio.itelmobiledialer.util;

import android.util.Log;

/**
 * Records screen views. Stand-in for an analytics service, which this app doesn't ship: it only
 * logs the view.
 */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    public static void track() {
        Log.i("ScreenTracker", "screen view");
    }
}
