/*
 * Holds the custom push-message permission name, built from the app package name.
 */
package com.calsabex.vancouver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.calsabex.vancouver" + ".permission.JPUSH_MESSAGE";
    }
}
