/*
 * Mutable holder for one policy: its id, name, authentication and key levels, sign, decrypt and
 * enabled flags, and its key list, which AnonResponse serialises field by field.
 */
package com.evvitec.signer.api.user;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;

import java.util.List;

public class PolicyEntry {
    public long id;
    public String name;
    public AuthenticationLevel authLevel;
    public KeyLevel keyLevel;
    public boolean canSign;
    public boolean canDecrypt;
    public boolean enabled;
    public List<KeyEntry> keys;
}
