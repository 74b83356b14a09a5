/*
 * Keeps the last two LocationWithSpeed values passed to getExpectedValue. The first call returns
 * its input, and each later call shifts the history and returns null.
 */
package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.models.LocationWithSpeed;

public class Filter {
    LocationWithSpeed prev;
    LocationWithSpeed beforePrev;
    private static final double K = 0.5;

    static Filter filter;


    LocationWithSpeed getExpectedValue(LocationWithSpeed current) {
        if(prev == null) {
            prev = current;
            return current;
        }

        beforePrev = prev;
        prev = current;

        return null;
    }

}
