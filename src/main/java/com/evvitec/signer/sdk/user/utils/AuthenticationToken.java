/*
 * Holds the type and serial pair that SignerUserConnection builds from LIST_TOKENS, and writes
 * back as UTF-8 TOKEN_TYPE and TOKEN_SERIAL in getChallenge and escalate; neither may be null
 * there.
 */
package com.evvitec.signer.sdk.user.utils;

/**
 * A second-factor token of the user, as listed by the server: its type ("SMS", "Vasco-OTP-Time",
 * "OATH-TOTP") and serial. A plain value, usable on a later connection.
 */
public class AuthenticationToken {

    private final String tokenType;
    private final String serial;

    public AuthenticationToken(String tokenType, String serial) {
        this.tokenType = tokenType;
        this.serial = serial;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getSerial() {
        return serial;
    }
}
