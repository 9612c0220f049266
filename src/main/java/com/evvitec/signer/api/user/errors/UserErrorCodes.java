/*
 * Maps numeric protocol error codes to named errors with readable descriptions. Responses keep the
 * bare int and convert it back through valueOf(int). That method scans values() in order and
 * throws IllegalArgumentException for any number not listed here. As a result, a peer that sends
 * an unlisted code makes the getUserErrorCode getters throw.
 */
package com.evvitec.signer.api.user.errors;

public enum UserErrorCodes {
	/**
	 * Zero means success, and each response class defaults its errorCode field to this value.
	 */
	OK(0,"All is well"),
	COMMAND_FAILED_ON_SERVER(0x11,"Command failed on server"),
	UNEXPECTED_COMMAND_PARAMETER(0x21,"Unexpected command parameters"),
	MALFORMED_COMMAND_PARAMETER(0x22,"Malformed command parameters"),
	COMMAND_DISABLED(0x23,"Command disabled"),
	INSUFFICIENT_PRIVILEGES(0x24,"Insufficient privileges"),
	USER_DISABLED(0x25,"User account is permanently disabled"),
	KEY_DISABLED(0x26,"Key is disabled"),
	USER_PASSWORD_RESET_BY_ADMINISTRATOR(0x27,"The password has been reset by the adminstrator so the session is unavailable"),
	AUTHENTICATION_FAILED_TRY_AGAIN(0x28,"Authentication failed, please try again"),
	AUTHENTICATION_FAILED_FORCED_LOGOFF(0x29,"Authentication has failed too many times so the user was forced to log off"),
	/**
	 * The lower codes are hexadecimal, so 0x30 is 48 and follows 0x29 (41). The values 0x2A to
	 * 0x2F are not assigned here.
	 */
	USER_SUSPENDED(0x30,"User account is temporarily suspended"),
	USER_MUST_CHANGE_PASSWORD(0x31,"User must change password"),
	USER_MUST_ACTIVATE_ACCOUNT(0x32,"User has an initial password and must activate the account"),
	USER_IS_ENABLED(0x33,"The user is already enabled"),
	PRIVILEGE_NOT_FOUND(0x34, "The privilege for the user was not found"),
	KEY_ALREADY_HAS_CERTIFICATE(0x35, "A certificate has already been assigned to the key"),
	CERTIFICATE_DOES_NOT_MATCH_KEY(0x36, "The certificate does not match the key"),
	/**
	 * Codes from 1000 up are written in decimal and sit well above the hexadecimal range.
	 */
	GENERAL_ERROR(1000,"An unknown error happened"),
	FORCED_LOGOFF(1001,"The command policy forced user log off"),
	COMMUNICATION_ERROR(1002,"Communication error"),
	NOT_LOGGED_IN(1003,"Not logged in"),
	DESERIALISATION_ERROR(1004,"Protocol deserialisation error"),
	INTERMITTENT_SERVER_ERROR_TRY_AGAIN(1005,"Intermittent server error, please try again"),
	AUTHENTICATOR_DISABLED(1006,"Authenticator is disabled, functionality unavailabled"),
	;
	
	private int code;

	private String description;

	private UserErrorCodes(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Get the known user error code for a given int value.
	 */
	public static UserErrorCodes valueOf(int code) {
		// This overloads the implicit valueOf(String). It returns the first match in declaration
		// order, so each code must stay unique.
		for (UserErrorCodes c : values()) {
			if (code == c.getErrorCode()) {
				return c;
			}
		}

		// Unknown error code
		throw new IllegalArgumentException("No such error code in UserErrorCodes");
	}
}
