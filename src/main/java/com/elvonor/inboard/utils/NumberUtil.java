/*
 * Inclusive range checks: inRange(1, 5, 5) is true and inRange(1, 5, 6) is false.
 */
package com.elvonor.inboard.utils;

import android.support.annotation.NonNull;

public final class NumberUtil {


    /**
     * Stops at the first number out of range, and an empty varargs list yields true. A call with
     * exactly three ints binds to the single-value overload instead.
     */
    public static boolean inRange(int min, int max, @NonNull int... numbers) {
        boolean inRange = true;
        for (final int number : numbers) {
            if (!inRange(min, max, number)) {
                inRange = false;
                break;
            }
        }
        return inRange;
    }

    public static boolean inRange(int min, int max, int number) {
        return number >= min && number <= max;
    }

    public static boolean inRange(float min, float max, float number) {
        return number >= min && number <= max;
    }
}
