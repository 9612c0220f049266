/*
 * Turns a signature request into encoded bytes for a given key entry.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.user.KeyEntry;

public interface SignerSignature {

    byte[] getEncodedSignatureData(KeyEntry keyEntry);

}
