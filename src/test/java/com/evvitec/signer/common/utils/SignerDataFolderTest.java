/*
 * Checks SignerDataFolder on the current system, where it gives ".", and in a child JVM that
 * reports itself as Windows. main is the child's entry point: it sets os.name and prints both
 * folders separated by one space for the parent test to compare.
 */
package com.evvitec.signer.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignerDataFolderTest {

    public static void main(String[] args) throws Exception {
        // Changing os.name in a fresh process keeps the change out of the test JVM, where
        // getSignerUserDataFolder has already given ".".
        System.setProperty("os.name", "Windows 10");
        System.out.print(SignerDataFolder.getSignerUserDataFolder() + " " + SignerDataFolder.getSignerProgramDataFolder());
    }

    @Test
    void makesTheSignerFoldersUnderTheWindowsFoldersAndGivesDotElsewhere(@TempDir Path dir) throws Exception {
        assertEquals(".", SignerDataFolder.getSignerUserDataFolder());
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), getClass().getName());
        // APPDATA and ALLUSERSPROFILE point at separate temporary folders, so each expected path
        // shows which variable a folder was derived from.
        builder.environment().put("APPDATA", dir.toString());
        builder.environment().put("ALLUSERSPROFILE", Files.createDirectory(dir.resolve("all")).toString());
        Process process = builder.start();
        String folders = new String(process.getInputStream().readAllBytes());
        // stdout is read to the end first; the exit code is then checked with stderr as the
        // failure message, so a crash in the child shows its stack trace.
        assertEquals(0, process.waitFor(), new String(process.getErrorStream().readAllBytes()));
        assertEquals(dir.resolve("Evvitec/Signer") + " " + dir.resolve("all/Evvitec/Signer"), folders);
    }
}
