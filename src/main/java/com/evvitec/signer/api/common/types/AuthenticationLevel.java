/*
 * Lists authentication levels with the byte each is sent as and its display text;
 * findByNetworkByte maps a received byte back by scanning all constants and gives null for any
 * unlisted byte.
 */
package com.evvitec.signer.api.common.types;

public enum AuthenticationLevel {
    NA((byte) 0, "(Determined by key policy)"),
    ANONYMOUS((byte) 0x01, "No requirements"),
    ONE_FACTOR((byte) 0x02, "One factor"),
    TWO_FACTOR((byte) 0x03, "Two factor"),
    DISABLED((byte) 0x7f, "(Disabled)");

    private final byte networkByte;
    private final String readable;

    AuthenticationLevel(byte networkByte, String readable) {
        this.networkByte = networkByte;
        this.readable = readable;
    }

    /**
     * Gives display text rather than the constant name, so its output is not valid input to
     * valueOf.
     */
    @Override
    public String toString() {
        return readable;
    }

    public byte getNetworkByte() {
        return networkByte;
    }

    public static AuthenticationLevel findByNetworkByte(byte networkByte) {
        for (AuthenticationLevel authenticationLevel : AuthenticationLevel.values()) {
            if (authenticationLevel.networkByte == networkByte) {
                return authenticationLevel;
            }
        }
        return null;
    }
}
