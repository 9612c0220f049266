/*
 * Locates the per-user and all-users data folders for the signer, creating them where missing. On
 * Windows each path is built one level at a time from an environment variable, an Evvitec folder
 * and a Signer folder, because mkdir creates only the last missing level at each step. On other
 * platforms both public methods return the current directory ".". A missing variable, or a folder
 * that cannot be made, ends in FileNotFoundException.
 */
package com.evvitec.signer.common.utils;

import com.evvitec.common.utils.PlatformUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SignerDataFolder {
    /**
     * The APPDATA environment variable is the base of the per-user path; a null value means the
     * variable is unset.
     */
    private static String getUserDataFolder() throws FileNotFoundException {
        String APPDATA = System.getenv("APPDATA");
        if (APPDATA == null) {
            throw new FileNotFoundException("User application data folder not found " +
                                            "in environment variable 'APPDATA'");
        }

        return APPDATA;
    }

    private static String getProgramDataFolder() throws FileNotFoundException {
        String ALLUSERSPROFILE = System.getenv("ALLUSERSPROFILE");
        if (ALLUSERSPROFILE == null) {
            throw new FileNotFoundException("Program data folder not found " +
                                            "in environment variable 'ALLUSERSPROFILE'");
        }

        return ALLUSERSPROFILE;
    }

    private static String getEvvitecUserDataFolder() throws FileNotFoundException {
        File ret = new File(getUserDataFolder(), "Evvitec");
        // exists is checked first because mkdir returns false for a folder that is already there.
        if (!ret.exists() && !ret.mkdir()) {
            throw new FileNotFoundException("Evvitec user application " +
                                            "data folder not found and cannot " +
                                            "be created: " + ret);
        }

        return ret.getPath();
    }

    private static String getEvvitecProgramDataFolder() throws FileNotFoundException {
        File ret = new File(getProgramDataFolder(), "Evvitec");
        if (!ret.exists() && !ret.mkdir()) {
            throw new FileNotFoundException("Evvitec program data " +
                                            "folder not found and cannot " +
                                            "be created: " + ret);
        }

        return ret.getPath();
    }

    /**
     * For example, with APPDATA set to D:\Data this returns D:\Data\Evvitec\Signer, creating both
     * folders on first use.
     */
    public static String getSignerUserDataFolder() throws FileNotFoundException {
        if (PlatformUtils.isWindows()) {
            File ret = new File(getEvvitecUserDataFolder(), "Signer");

            if (!ret.exists() && !ret.mkdir()) {
                throw new FileNotFoundException("Evvitec Signer user application " +
                                                "data folder not found and cannot " +
                                                "be created: " + ret);

            }

            return ret.getPath();
        }
        else {
            // The relative "." resolves against the working directory, so the result depends on
            // where the process was started.
            return ".";
        }
    }

    /**
     * Follows the same steps as the user folder but is rooted at ALLUSERSPROFILE, so all users
     * share one folder.
     */
    public static String getSignerProgramDataFolder() throws FileNotFoundException {
        if (PlatformUtils.isWindows()) {
            File ret = new File(getEvvitecProgramDataFolder(), "Signer");
            if (!ret.exists() && !ret.mkdir()) {
                throw new FileNotFoundException("Evvitec Signer program data " +
                                                "folder not found and cannot " +
                                                "be created: " + ret);
            }
            return ret.getPath();
        }
        else {
            return ".";
        }

    }
}
