/*
 * A signature fed data in pieces by update, then finished with complete.
 */
package com.evvitec.signer.sdk.user;

public interface IncrementalSignerSignature extends SignerSignature {

    void update(byte b);

    void update(byte[] b);

    void update(byte[] msg, int offset, int len);

    void complete();

}
