package com.evvitec.signer.api.common.types;

/**
 * SrpType specifies the type of SRP representation used in user authentication.
 */
public enum SrpType {
	/**
	 * SHA-1 over username and password
	 */
	SHA1_USERNAME_PASSWORD(0),
	
	/**
	 * SHA-256 over the password
	 */
	SHA256_PASSWORD(1);
	
	private final int value;
	
	SrpType(int value) {
		this.value = value; 
	}
	
	/**
	 * Used by {@link SrpType#fromVersionValue}
	 * 
	 * @return the internal integer value plus one
	 */
	public int getVersionValue() {
		// Version values are offset by one: SHA1_USERNAME_PASSWORD is 1 and SHA256_PASSWORD is 2,
		// so 0 is never a version value.
		return value + 1;
	}
	
	/**
	 * @param value
	 * @return the {@link SrpType} associated with a given internal integer value
	 * @throws IllegalArgumentException if value is not associated with any {@link SrpType}
	 */
	public static SrpType fromValue(int value) {
		for (SrpType srpType: SrpType.values()) {
			if (srpType.value == value) {
				return srpType;
			}
		}
		throw new IllegalArgumentException("No such srp type in SrpType");
	}

	/**
	 * Inverse of getVersionValue. 0, or any value with no constant, throws
	 * IllegalArgumentException.
	 */
	public static SrpType fromVersionValue(int versionValue) 
	{
		for (SrpType type : SrpType.values())
		{
			if (type.value == versionValue - 1)
				return type;
		}
		
		throw new IllegalArgumentException("No such srp type in SrpType");
	}
}
