/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package org.syvilor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.syvilor.permission.C2D_MESSAGE";
    }
}
