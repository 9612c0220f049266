/*
 * Wraps java.util.HexFormat to encode byte arrays as lowercase hex and to decode hex of either
 * case.
 */
package com.evvitec.common.utils;

import java.util.HexFormat;

/**
 * Hex encoding and decoding of byte arrays.
 */
public final class Hex {

    private Hex() {
    }

    /**
     * Encodes bytes as lowercase hex, two digits per byte.
     */
    public static String encode(byte[] data) {
        // Example: {0x0A, (byte) 0xFF} gives "0aff"; a null array throws NullPointerException from
        // HexFormat.
        return HexFormat.of().formatHex(data);
    }

    /**
     * Decodes hex digits of either case; "" gives an empty array.
     *
     * @throws IllegalArgumentException on null, odd length or a non-hex character
     */
    public static byte[] decode(String hex) throws IllegalArgumentException {
        // Turns null into the IllegalArgumentException this method declares, where parseHex would
        // throw NullPointerException.
        if (hex == null) {
            throw new IllegalArgumentException("No hex string");
        }
        return HexFormat.of().parseHex(hex);
    }
}
