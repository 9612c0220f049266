/*
 * Names the three four-character ASCII magic headers that open a user command frame, and maps a
 * received header back to its type.
 */
package com.evvitec.signer.api.user.message;

public enum UserProtocolType {
    SRP       ("SSRP"),
    AUTHENTICATED ("SAUT"),
    ANONYMOUS  ("SANO");

    private String header;

    private UserProtocolType(String header) {
        this.header = header;
    }

    public String getHeader() {
        return this.header;
    }

    /**
     * Unknown or null headers yield null, which deserializeCommand turns into an IOException.
     */
    public static UserProtocolType valueOfHeader(String header) {
        for (UserProtocolType upt : UserProtocolType.values()) {
            if (upt.header.equals(header)) {
                return upt;
            }
        }

        return null;
    }
}
