/*
 * Holds compile-time constants for a debug switch and the release version string.
 */
package com.cyvevex.identikey;

public final class Version {
    public static final boolean DEBUG = false;
    public static final String VERSION = "1.4.0.2";
}
