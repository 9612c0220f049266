/*
 * Checks the block padding routines of Pad. Each PadMode fills an 8- or 16-byte block and returns
 * a count, and unpad reads the data length back or throws EBadPadding. Both the enum form and the
 * int-constant form with an offset are tested, and the hex results fix the exact bytes each mode
 * writes.
 */
package com.evvitec.crypto.pad;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class PadTest {
    static final HexFormat H = HexFormat.of();

    /**
     * Fills the first len bytes of a zeroed 8-byte block with 0xaa and pads it, so any byte a mode
     * leaves alone shows as 00. The result reads "return value:hex".
     */
    static String pad(PadMode m, int len) {
        byte[] b = new byte[8];
        for (int i = 0; i < len; i++) b[i] = (byte) 0xaa;
        int r = Pad.pad(b, len, 8, m);
        return r + ":" + H.formatHex(b);
    }

    @Test
    void padModes() throws EBadPadding {
        assertEquals("1:aaaaaaaaaa000003", pad(PadMode.ANSIX923, 5));
        assertEquals("1:aaaaaaaaaa000003", pad(PadMode.ISO10126, 5));
        assertEquals("1:aaaaaaaaaaffff03", pad(PadMode.PADFF16, 5));
        assertEquals("1:aaaaaaaaaa030303", pad(PadMode.PKCS5, 5));
        // An empty block under PKCS5 still gets a whole block of padding, eight bytes of 08, and
        // the call returns 1.
        assertEquals("1:0808080808080808", pad(PadMode.PKCS5, 0));
        assertEquals("1:aaaaaaaaaa800000", pad(PadMode.MDCPAD, 5));
        assertEquals("1:aaaaaaaaaa000000", pad(PadMode.OPAD, 5));
        // OPAD on an empty block writes nothing and returns 0, as NOPAD does for five bytes on the
        // next line.
        assertEquals("0:0000000000000000", pad(PadMode.OPAD, 0));
        assertEquals("0:aaaaaaaaaa000000", pad(PadMode.NOPAD, 5));
        assertEquals(5, Pad.unpad(H.parseHex("aaaaaaaaaa030303"), 8, PadMode.PKCS5));
        assertEquals(5, Pad.unpad(H.parseHex("aaaaaaaaaa000000"), 8, PadMode.OPAD));
        // NOPAD strips nothing, so the whole 8-byte block counts as data.
        assertEquals(8, Pad.unpad(H.parseHex("aaaaaaaaaa000000"), 8, PadMode.NOPAD));
        assertEquals(5, Pad.unpad(H.parseHex("aaaaaaaaaa800000"), 8, PadMode.MDCPAD));
    }

    @Test
    void intModeWithOffset() throws EBadPadding {
        // The two bytes before the offset and the four after the 8-byte block must come through
        // unchanged, as the expected hex shows.
        byte[] b = H.parseHex("ffffaaaaaaaaaaaaaaaaaaaaaaaa");
        assertEquals(1, Pad.pad(b, 2, 5, 8, Pad.MDCPAD));
        assertEquals("ffffaaaaaaaaaa800000aaaaaaaa", H.formatHex(b));
        assertEquals(5, Pad.unpad(b, 2, 8, Pad.MDCPAD));
        Pad.pad(b, 2, 5, 8, Pad.PKCS7);
        // Padding written with the PKCS7 constant is read back with the PKCS5 constant.
        assertEquals(5, Pad.unpad(b, 2, 8, Pad.PKCS5));
        // Through the int API NOPAD throws IllegalArgumentException, while the enum form above
        // returns 0 and 8.
        assertThrows(IllegalArgumentException.class, () -> Pad.pad(b, 2, 5, 8, Pad.NOPAD));
        assertThrows(IllegalArgumentException.class, () -> Pad.unpad(b, 2, 8, Pad.NOPAD));
    }

    @Test
    void sixteenByteBlocks() throws EBadPadding {
        byte[] b = new byte[16];
        assertEquals(1, Pad.pad16(b, 3, PadMode.PADFF16));
        // 16 minus 3 data bytes gives 13 pad bytes: 0xff fill, ending in the count 0x0d.
        assertEquals("000000ffffffffffffffffffffffff0d", H.formatHex(b));
        assertEquals(3, Pad.unpad16(b, PadMode.PADFF16));
        assertEquals(1, Pad.pad16(b, 3, PadMode.MDCPAD));
        assertEquals(3, Pad.unpad16(b, PadMode.MDCPAD));
    }

    @Test
    void badPadding() {
        assertThrows(EBadPadding.class, () -> Pad.unpad(H.parseHex("aaaaaaaaaa030300"), 8, PadMode.PKCS5));
        assertThrows(EBadPadding.class, () -> Pad.unpad(H.parseHex("aaaaaaaaaa0303f0"), 8, PadMode.ANSIX923));
        // With offset 2 and block size 6 the block holds aa aa aa 00 00 00, which has no 0x80
        // marker for MDCPAD to find.
        assertThrows(EBadPadding.class, () -> Pad.unpad(H.parseHex("aaaaaaaaaa000000"), 2, 6, Pad.MDCPAD));
        // An all-zero block gives a PKCS5 count of 0, which is refused.
        assertThrows(EBadPadding.class, () -> Pad.unpad16(new byte[16], PadMode.PKCS5));
    }
}
