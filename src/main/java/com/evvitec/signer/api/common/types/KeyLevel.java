/*
 * Lists key levels with their wire byte, display text and whether an administrator may assign
 * them; findByNetworkByte scans the constants to map a received byte back.
 */
package com.evvitec.signer.api.common.types;

/*
 * Key level specification.
 */

public enum KeyLevel {

    EXPORTABLE((byte) 0, "Exportable", true),
    RECOVERABLE((byte) 10, "Recoverable", true),
    STANDARD((byte) 20, "Standard", true),
    /**
     * Not assignable by an administrator.
     */
    PASSWORD_ENCRYPTED((byte) 30, "Password Encrypted", false);

    private final byte networkByte;

    private final String readable;

    private final boolean adminAssignable;

    KeyLevel(byte networkByte, String readable, boolean adminAssignable) {
        this.networkByte = networkByte;
        this.readable = readable;
        this.adminAssignable = adminAssignable;
    }

    public boolean isAdminAssignable() {
        return adminAssignable;
    }

    public String getReadableText() {
        return readable;
    }

    @Override
    public String toString() {
        // Same text as getReadableText, so name() is needed where valueOf must read it back.
        return readable;
    }

    public byte getNetworkByte() {
        return networkByte;
    }

    public static KeyLevel findByNetworkByte(byte networkByte) {
        for (KeyLevel keyLevel : KeyLevel.values()) {
            if (keyLevel.networkByte == networkByte) {
                return keyLevel;
            }
        }
        // An unlisted byte, such as 5, gives null rather than an exception.
        return null;
    }
}
