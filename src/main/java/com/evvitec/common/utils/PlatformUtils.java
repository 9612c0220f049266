/*
 * Tells whether the JVM reports a Windows OS by checking the os.name prefix; an unset property
 * counts as not Windows.
 */
package com.evvitec.common.utils;

/**
 * Platform checks.
 */
public final class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * True when the os.name system property starts with "Windows".
     */
    public static boolean isWindows() {
        String os = System.getProperty("os.name");
        return os != null && os.startsWith("Windows");
    }
}
