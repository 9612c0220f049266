package com.evvitec.signer.api.user.message;

public enum AnonCommandType {
	GET_KEYS("Get Keys", 1),
	PING("Ping", 99),
	;
	
	private final String readable;
	private final int commandId;
	
	private AnonCommandType(String s, int commandId) {
		readable = s;
		this.commandId = commandId;
	}

	public String getReadableString() {
		return readable;
	}
	
	/**
	 * The cast keeps ids in 0..127 intact; a larger id would turn negative and never be found.
	 */
	public byte getCommandIdentifierAsByte() {
		return (byte) commandId;
	}

	/**
	 * If you know the commandId (a byte), this finds (or returns null if not present) the appropriate CommandType
	 */
	public static AnonCommandType findByCommandIdentifier(byte commandId) {
		if (commandId < 0) {
			return null;
		}
		
		// Returns null, not an exception, for unknown ids.
		for (AnonCommandType t : AnonCommandType.values()) {
			if (commandId == t.getCommandIdentifierAsByte()) {
				return t;
			}
		}
		return null;
	}
}
