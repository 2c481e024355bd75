/*
 * Holds permission name strings as constants, one for C2D messaging and one for maps receiving.
 */
package com.bradario.ifmservice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bradario.ifmservice.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = ".MAPS_RECEIVE";
    }
}
