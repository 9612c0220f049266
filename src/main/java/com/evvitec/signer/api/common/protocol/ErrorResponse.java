/*
 * A response carrying a failure message and, optionally, the SignerException behind it; both are
 * fixed at construction.
 */
package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.common.protocol.Response;

/**
 * Implementation of Response in case anything goes wrong while processing a command.
 */
public class ErrorResponse implements Response {
    private static final long serialVersionUID = 2687114271849991158L;
    private final String message;
    private final SignerException exception;
    
    public ErrorResponse(String message) {
        this.message = message;
        exception = null;
    }
    
    public ErrorResponse(SignerException exception) {
        // A null exception gives an empty message rather than null, while the message-only
        // constructor leaves the exception null.
        message = exception != null ? exception.getMessage() : "";
        this.exception = exception;
    }
    
    public String getMessage() {
        return message;
    }
    
    public SignerException getException() {
        return exception;
    }
}
