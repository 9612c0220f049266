/*
 * Signals a deserialisation error in a session, tagged with the DESERIALISATION_ERROR code and no
 * cause.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

public class DeserialisationException extends SignerUserException {

    public DeserialisationException(long sessionID, String message) {
        super(UserErrorCodes.DESERIALISATION_ERROR, sessionID, message, null);
    }
}
