/*
 * Looks for altitude minima in a track of location fixes. getMinimums cuts the list into
 * consecutive chunks and classifies each one with getMinimum as UP, DOWN or NOT_CHANGED against
 * the average altitude of an earlier reference chunk. It keeps a stack of the chunks classified
 * since the last minimum. A minimum is logged when a descent turns into a climb, either directly
 * or across flat chunks found with findNearest. The stack is then cleared.
 */
package com.dorrador.tracknblog.utils;

import android.location.Location;
import android.util.Log;

import androidx.core.util.Pair;

import java.util.List;
import java.util.Stack;

import org.joda.time.DateTime;

public class CurveUtils {


    /**
     * Splits the track into chunks of about one minute, sized from the gap between the first two
     * fixes. For example, fixes 5000 ms apart give perMinute 12, so 30 fixes give 3 chunks of 12,
     * 12 and 6. Fixes a minute or more apart give chunks of one fix. At least two fixes are
     * needed, with a gap of at least 1 ms. Minimums are only logged, and the result is always 0.
     */
    public static int getMinimums(List<Location> locations) {
        // A gap of 0 ms throws ArithmeticException. A gap over 60000 ms gives a quotient of 0,
        // which Math.max raises to 1.
        int perMinute = Math.max(1, (int)( 60000 / (locations.get(1).getTime() - locations.get(0).getTime())));
        // Ceiling division, so a remainder gets a chunk of its own.
        int parts = locations.size() / perMinute;
        if(locations.size() % perMinute != 0) {
            parts++;
        }
        Stack<Pair<Result, List<Location>>> stack = new Stack<Pair<Result, List<Location>>>();
        // 0 means there is no reference yet, so getMinimum reports NOT_CHANGED for the first
        // chunk. The same happens whenever the reference average is exactly 0.
        double prevValue = 0;

        for(int i = 0; i < parts; i++) {
            List<Location> partlist;
            if((i) == (parts - 1)) {
                partlist = locations.subList(perMinute*i, locations.size());
            }
            else {
                partlist = locations.subList(perMinute*i, perMinute*(i + 1));
            }

            Result result = getMinimum(prevValue, partlist);

            Result topResult = null;
            if(!stack.isEmpty()) {
                Pair<Result, List<Location>> top = stack.peek();
                topResult = top.first;
            }

            // After a change the reference moves to the current chunk. On NOT_CHANGED it moves
            // only when the previous chunk changed, so a run of flat chunks is measured against
            // its first chunk.
            if(result == Result.NOT_CHANGED && topResult != Result.NOT_CHANGED) {
                prevValue = getAverageAlt(partlist);
            }

            if(result != Result.NOT_CHANGED)
                prevValue = getAverageAlt(partlist);
            //Compare top stack and current value
            if(topResult != null){
                // A descent followed directly by a climb puts the minimum at the start of the
                // current chunk.
                if(topResult == Result.DOWN && result == Result.UP) {
                    //found minimum
                    long time = partlist.get(0).getTime();
                    Log.d("Runs", "time=" + DateFormat.getISODateTime(new DateTime(time)));
                    stack.clear();
                }
                if(topResult == Result.NOT_CHANGED) {
                    if(result ==Result.NOT_CHANGED) {
                        // Flat after flat counts only if a DOWN lies just below the flat run. The
                        // minimum is then logged once at least 60000 ms have passed since that
                        // DOWN chunk began, or at the last chunk.
                        Pair<Result, List<Location>> holdResult  = findNearest(stack, Result.NOT_CHANGED, Result.DOWN);
                        if(holdResult != null) {
                            long topTime = holdResult.second.get(0).getTime();
                            long curTime = partlist.get(0).getTime();
                            if(i == (parts - 1) || curTime - topTime >= 60000) {
                                long time = partlist.get(0).getTime();
                                Log.d("Runs", "time=" + DateFormat.getISODateTime(new DateTime(time)));
                                stack.clear();
                            }
                        }
                    }
                    else {
                        // A climb after a flat run that followed a descent also marks a minimum.
                        if(result == Result.UP) {
                            Pair<Result, List<Location>> holdResult  = findNearest(stack, Result.NOT_CHANGED, Result.DOWN);
                            if(holdResult != null) {
                                //found minimum
                                long time = partlist.get(0).getTime();
                                Log.d("Runs", "time=" + DateFormat.getISODateTime(new DateTime(time)));
                                stack.clear();
                            }
                        }
                    }
                }
            }

            // Every chunk is pushed after the comparisons, so the top of the stack is always the
            // previous chunk.
            stack.push(new Pair<Result, List<Location>>(result, partlist));
        }
        return 0;

    }


    /**
     * Scans from the top, skipping entries equal to skip. It returns the first other entry only if
     * it equals target, and null otherwise. For example, [DOWN, NOT_CHANGED, NOT_CHANGED] gives
     * DOWN, while [UP, NOT_CHANGED] gives null.
     */
    private static Pair<Result, List<Location>> findNearest(Stack<Pair<Result, List<Location>>> stack, Result skip, Result target) {
        if(stack.isEmpty())
            return null;

        for(int i = stack.size() - 1 ; i >=0 ; i--) {
            Pair<Result, List<Location>> result = stack.elementAt(i);
            if(result.first == skip)
                continue;

            if(result.first == target) {
                return result;
            }
            else {
                return null;
            }
        }

        return null;
    }

    /**
     * Pops entries up to and including holdResult, matched by identity. If holdResult is not on
     * the stack, it pops until the stack is empty and then throws EmptyStackException.
     */
    private static void remove(Stack<Pair<Result, List<Location>>> stack, Pair<Result, List<Location>> holdResult) {
        Pair<Result, List<Location>> pop;
        do {
            pop = stack.pop();
        }
        while (pop != holdResult);
    }


    public static Result getMinimum(double avgPrev, List<Location> part) {
        //compare average altitude with the previous one

        double value = getAverageAlt(part);
        if(avgPrev != 0) {
            double changed = value - avgPrev;
            // The threshold is 20 altitude units either way. With a reference of 100, a value of
            // 125 is UP, 85 is NOT_CHANGED and 75 is DOWN; a change of exactly 20 is NOT_CHANGED.
            if (changed > 20){
                return Result.UP;
            } else if (changed < -20) {
                return Result.DOWN;
            }

        }

        return Result.NOT_CHANGED;
    }

    private static double getAverageAlt(List<Location> part) {
        double sum = 0;
        for(Location location : part) {
            sum += location.getAltitude();
        }
        // An empty list gives NaN. The chunks built by getMinimums are never empty.
        return sum / part.size();
    }

    enum Result {
        DOWN,
        UP,
        DOWN_UP,
        UP_DOWN,
        NOT_CHANGED
    }
}
