/*
 * Writes a properties file and a UTF-8 text file into a temporary directory and checks
 * PropertyReader's typed getters, including the errors for a bad hex value and a missing key. Also
 * checks that FileUtils.readStreamAsString reads a stream made of two sources to its end.
 */
package com.evvitec.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyReaderTest {

    @Test
    void readsTypedValuesFromAFileAndRefusesBadHex(@TempDir Path dir) throws Exception {
        // Files.writeString writes UTF-8, so the non-ASCII letters check that readAsTextFile
        // decodes UTF-8 and that readAsBinaryFile returns the raw bytes.
        Path text = Files.writeString(dir.resolve("text"), "grüß");
        Path file = Files.writeString(dir.resolve("reader.properties"),
                "key=00aBfF\ntimeout=2m\ncount=42\non=true\nfile=" + text + "\nbad=7z\n");
        PropertyReader reader = new PropertyReader(file.toString(), getClass());
        // Hex digits are accepted in either case: "00aBfF" gives 0x00, 0xab, 0xff.
        assertArrayEquals(new byte[] { 0, (byte) 0xab, (byte) 0xff }, reader.readAsHex("key", null));
        // "2m" reads as 120, so durations come back in seconds.
        assertEquals(120, reader.readAsDuration("timeout", "0"));
        assertEquals(42, reader.readAsInteger("count", 0));
        assertTrue(reader.readAsBoolean("on", false));
        assertEquals("grüß", reader.readAsTextFile("file", null));
        assertArrayEquals("grüß".getBytes(StandardCharsets.UTF_8), reader.readAsBinaryFile("file", null));
        // Both a non-hex digit and a missing key throw IllegalArgumentException even though the
        // default is null.
        assertThrows(IllegalArgumentException.class, () -> reader.readAsHex("bad", null));
        assertThrows(IllegalArgumentException.class, () -> reader.readAsHex("missing", null));
    }

    @Test
    void readsAStreamToItsEnd() throws Exception {
        // SequenceInputStream ends its first source after five characters, so the reader must keep
        // going past a short read instead of treating it as the end.
        assertEquals("grüß dich", FileUtils.readStreamAsString(new SequenceInputStream(
                new ByteArrayInputStream("grüß ".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream("dich".getBytes(StandardCharsets.UTF_8)))));
    }
}
