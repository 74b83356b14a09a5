package com.dorrador.tracknblog.utils.gps;

/**
 * Module for filtering inappropriate path points, held by BaseLocationService. The service does
 * not filter through it yet, so it has no rules of its own.
 */
public class AccuracyFilter {
}
