/*
 * Supplies a fresh UserProtocol for every request, whatever the identifier; the protocol holds no
 * state, so its instances are interchangeable.
 */
package com.evvitec.signer.api.user.protocol;

import com.evvitec.signer.api.common.protocol.ProtocolFactory;
import com.evvitec.signer.api.common.protocol.ProtocolIdentifier;
import com.evvitec.signer.common.protocol.Protocol;

public class UserProtocolFactory implements ProtocolFactory {

    @Override
    public Protocol getProtocol(ProtocolIdentifier protocolIdentifier) {
        /* The identifier is ignored */
        return new UserProtocol();
    }
}
