/*
 * Mutable holder for one key's certificate, label, id, expiry value and public key.
 */
package com.evvitec.signer.api.user;

public class KeyEntry {
    public byte[] certificateBytes;
    public String displayText;
    public long keyId;
    public long optionalExpiredDate;
    public byte[] publicKey;
}
