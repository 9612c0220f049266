/*
 * Error carrying a code and session id; both constructors append the session to the message, so
 * "Bad input" in session 7 reads "Bad input in session 7".
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

public class SignerUserException extends Exception {

    private UserErrorCodes code;
    private long sessionId;

    public SignerUserException(UserErrorCodes code, long sessionId, String message, Throwable cause) {
        super(message + " in session " + sessionId, cause);
        this.code = code;
        this.sessionId = sessionId;
    }

    public SignerUserException(UserErrorCodes code, long sessionId) {
        // The message comes from the code's description, so code must not be null here.
        super(code.getDescription() + " in session " + sessionId, null);
        this.code = code;
        this.sessionId = sessionId;
    }

    public UserErrorCodes getErrorCode() {
        return code;
    }

    public long getSessionId() {
        return sessionId;
    }
}
