/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.selrorio.as;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selrorio.as.permission.C2D_MESSAGE";
    }
}
