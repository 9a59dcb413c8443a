/*
 * Holds the app's custom messaging permission name as a constant.
 */
package com.evvinor.baby;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE = "com.evvinor.baby.permission.C2D_MESSAGE";
    }
}
