/*
 * Carries a response type and a raw payload; UserProtocol writes the type's header and a length
 * ahead of this payload.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.common.protocol.Response;

import java.io.IOException;

public class UserResponse implements Response {
    private byte[] payload;
    private UserResponseType responseType;

    /**
     * Leaves type and payload null until setTypeAndPayload is called; the type must be set before
     * serializeResponse, which reads its header.
     */
    public UserResponse() {
		/* Do nothing */
    }

    public UserResponse(UserResponseType responseType, byte[] payload) {
        this.responseType = responseType;
        this.payload = payload;
    }

    public void setTypeAndPayload(UserResponseType responseType, byte[] payload) {
        this.responseType = responseType;
        this.payload = payload;
    }

    public UserResponseType getResponseType() {
        return this.responseType;
    }

    /**
     * Returns the stored array itself, which may be null; serializeResponse sends a null payload
     * as zero bytes.
     */
    @Override
    public byte[] toByteArray() throws IOException {
        return this.payload;
    }

    public byte[] getPayload() {
        return this.payload;
    }
}
