/*
 * Constants for the app's custom permission name strings, held in a nested permission class.
 */
package com.dorrador.tracknblog;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorrador.tracknblog.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorrador.tracknblog.permission.MAPS_RECEIVE";
    }
}
