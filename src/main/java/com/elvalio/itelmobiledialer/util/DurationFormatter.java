/*
 * Formats a count of seconds as text with short unit labels from resources. apply must be called
 * with a context before format, since format only reads the stored labels.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

/**
 * Shows a call duration with the unit labels of the app's resources.
 */
public final class DurationFormatter {
    private static String minuteLabel = "";
    private static String secondLabel = "";

    private DurationFormatter() {
    }

    public static void apply(Context context) {
        minuteLabel = context.getString(R.string.minute_short);
        secondLabel = context.getString(R.string.second_short);
    }

    /**
     * With minInSec 1 the whole duration is shown in seconds ("75 sec"); otherwise in minutes and
     * seconds ("1 min 15 sec"), the minutes left out under one minute.
     */
    public static CharSequence format(long seconds, int minInSec) {
        // Under 60 seconds the seconds form is used whatever minInSec is, e.g. 45 gives "45 sec".
        if (minInSec == 1 || seconds < 60) return seconds + " " + secondLabel;
        // e.g. 125 gives 125 / 60 = 2 and 125 % 60 = 5, so "2 min 5 sec"; seconds are not padded.
        return (seconds / 60) + " " + minuteLabel + " " + (seconds % 60) + " " + secondLabel;
    }
}
