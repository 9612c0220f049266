/*
 * Names the three four-character ASCII magic headers that open a response frame, and maps a
 * received header back to its type; unknown headers map to null.
 */
package com.evvitec.signer.api.user.message;

public enum UserResponseType {
    SRP           ("RSRP"),
    ENCRYPTED     ("RENC"),
    UNENCRYPTED   ("RCLR");

    private String header;

    private UserResponseType(String header) {
        this.header = header;
    }

    public String getHeader() {
        return this.header;
    }

    public static UserResponseType valueOfHeader(String header) {
        for (UserResponseType urt : UserResponseType.values()) {
            if (urt.header.equals(header)) {
                return urt;
            }
        }

        return null;
    }
}
