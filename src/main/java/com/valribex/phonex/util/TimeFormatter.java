/*
 * Builds lock screen clock strings from one Date taken when the object is made, in the first
 * locale of the resource configuration; each getter hands a pattern to format, which builds a
 * fresh SimpleDateFormat per call.
 */
package com.valribex.phonex.util;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current moment for the lock screen clock, in the user's language: the date as
 * "Monday, June 3", the time as "3:05" or "15:05".
 */
public class TimeFormatter {
    private final Locale locale;
    /**
     * Captured once, so every getter reports the construction moment; a later time needs a new
     * instance.
     */
    private final Date now = new Date();

    public TimeFormatter(Context context) {
        locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public String getDate() {
        return format(DateFormat.getBestDateTimePattern(locale, "EEEEMMMMd"));
    }

    public String getTime12() {
        // No AM/PM field, so 3:05 in the morning and in the afternoon read the same.
        return format("h:mm");
    }

    public String getTime24() {
        return format("HH:mm");
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern, locale).format(now);
    }
}
