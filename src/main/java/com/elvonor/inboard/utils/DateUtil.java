/*
 * Turns epoch times, given in milliseconds or in seconds, into "MMMM dd, yyyy" text or into a
 * Calendar, using the default time zone and locale.
 */
package com.elvonor.inboard.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    public final String DATE_FORMAT = "MMMM dd, yyyy";
    private final String TAG = getClass().getSimpleName();

    public String convertToDateFormat(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers or threads.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        return formatter.format(calendar.getTime());
    }

    /**
     * The argument is in seconds: 1.5 becomes 1500 ms, and the cast drops any
     * fraction of a millisecond.
     */
    public String convertToDateFormat(double seconds) {
        Calendar calendar = Calendar.getInstance();
        long milli = (long) (seconds * 1000);
        LogUtil.d(TAG, "convert double ToDateFormat>>" + milli);
        calendar.setTimeInMillis(milli);
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        return formatter.format(calendar.getTime());
    }

    public Calendar convertToCalendar(double seconds) {
        Calendar calendar = Calendar.getInstance();
        // Same seconds-to-milliseconds step as convertToDateFormat(double): 2.0 becomes 2000 ms.
        long milli = (long) (seconds * 1000);
        calendar.setTimeInMillis(milli);
        return calendar;
    }
}
