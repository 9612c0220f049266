/*
 * Holds the library's version as compile-time constants and exposes them through static getters,
 * both as separate numbers and as ready-made dotted strings.
 */
package com.evvitec.luxtrust;

public class Version
{
    private static final int MAJOR = 3;
    private static final int MINOR = 0;
    private static final int BUGFIX = 0;
    private static final int BUILD = 6;
    private static final String VERSION			= "" + MAJOR + "." + MINOR + "." + BUGFIX + "." + BUILD;
    private static final String SHORT_VERSION	= "" + MAJOR + "." + MINOR;

    /**
     * Get the complete version string.
     *
     * @return complete version string
     */
    public static String getFullVersion()
    {
        return VERSION;
    }

    /**
     * Get the short version string.
     *
     * @return short version string
     */
    public static String getShortVersion()
    {
        return SHORT_VERSION;
    }

    /**
     * Get the major version.
     *
     * @return major version
     */
    public static int getMajorVersion()
    {
        return MAJOR;
    }

    /**
     * Get the minor version.
     *
     * @return minor version
     */
    public static int getMinorVersion()
    {
        return MINOR;
    }

    /**
     * Get the bugfix version.
     *
     * @return bugfix version
     */
    public static int getBugfixVersion()
    {
        return BUGFIX;
    }

    /**
     * Get the build number version.
     *
     * @return build number version
     */
    public static int getBuildVersion()
    {
        return BUILD;
    }
}
