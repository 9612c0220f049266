/*
 * Maps each user command to a display label and a one-byte wire identifier, and looks a command up
 * by that byte when decoding.
 */
package com.evvitec.signer.api.user.message;

public enum UserCommandType {
    ACTIVATE_ACCOUNT("Activate Account", 1),
    CHANGE_PASSWORD("Change Password", 2),
    LIST_TOKENS("List Tokens", 11),
    GET_CHALLENGE("Get Challenge", 12),
    ESCALATE("Escalate", 13),
    GET_KEYS("Get Keys", 21),
    DO_OPERATION("Do Operation", 22),
    EXPORT_KEY("Export Key", 23),
    SET_CERTIFICATE("Set Certificate", 24),
    CREATE_NEW_KEY("Create new Key", 25),
    NOOP("No Operation", 99),
    LOGOFF("Logoff", 100);

    private final String readable;
    private final int commandId;

    private UserCommandType(String readable, int commandId) {
        this.readable = readable;
        this.commandId = commandId;
    }

    public String getReadableString() {
        return this.readable;
    }

    /**
     * All identifiers lie between 1 and 100, so this narrowing cast never changes their value.
     */
    public byte getCommandIdentifierAsByte() {
        return (byte)this.commandId;
    }

    /**
     * Returns null for negative bytes and for unassigned identifiers; for example, 22 yields
     * DO_OPERATION while 3 yields null.
     */
    public static UserCommandType findByCommandIdentifier(byte commandId) {
        if (commandId < 0) {
            return null;
        }

        for (UserCommandType uct : UserCommandType.values()) {
            if (commandId == uct.getCommandIdentifierAsByte()) {
                return uct;
            }
        }

        return null;
    }
}
