/*
 * Carries the server's SRP reply: a version, session id, B value, salt, packed password-state
 * flags, error code and authenticator-enabled flag. Error replies set only the code and keep the
 * empty-array and zero defaults, so they serialise without nulls. toByteArray and fromUserResponse
 * share one order: int version, long session id, length-prefixed B and salt, int password state,
 * int error code, int flag. fromUserResponse copies whatever response type it is given without
 * checking it.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.common.types.SrpType;
import com.evvitec.signer.api.user.errors.UserErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SRPResponse extends UserResponse {
	private int version = 1;
	private byte[] B = new byte[0];
	private byte[] salt = new byte[0];
	private long sessionId = 0L;
	/**
	 * A bit field where bit value 1 means an initial password and bit value 2 means the password
	 * must change. For example, 3 means both.
	 */
	private int passwordState = 0;
	private int errorCode = 0;
	private boolean authenticatorEnabled;
	private static final int HAS_INITIAL_PASSWORD = 1;
	private static final int MUST_CHANGE_PASSWORD = 2;

	public SRPResponse() {
		super(UserResponseType.SRP, null);
	}
	
	public SRPResponse(UserErrorCodes errorCode) {
		this();
		this.errorCode = errorCode.getErrorCode();
	}
	
	// Successful constructor
	public SRPResponse(long sessionId, byte[] B, byte[] salt, boolean hasInitialPassword, boolean mustChangePassword, int version, boolean authenticatorEnabled) {
		this();
		this.B = B;
		this.sessionId = sessionId;
		this.salt = salt;
		// Each setter touches only its own bit, so the order of these two calls does not matter.
		setInitialPasswordState(hasInitialPassword);
		setMustChangePassword(mustChangePassword);
		this.version = version;
		this.errorCode = 0;
		this.authenticatorEnabled = authenticatorEnabled;
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Collect the SRP type from the version number
	 * @return SrpType
	 */
	public SrpType getSrpType() {
		// The version number also selects the SRP variant.
		return SrpType.fromVersionValue(this.version);
	}
	
	public long getSessionId() {
		return sessionId;
	}

	public byte[] getB() {
		return B;
	}
	
	public void setB(byte[] B) {
		this.B = B;
	}
	
	public byte[] getSalt() {
		return salt;
	}
	
	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public UserErrorCodes getUserErrorCode() {
		return UserErrorCodes.valueOf(errorCode);
	}

	public void setUserErrorCode(UserErrorCodes code) {
		this.errorCode = code.getErrorCode();
	}

	public boolean getInitialPasswordState() {
		return (passwordState & HAS_INITIAL_PASSWORD) != 0;
	}
	
	public void setInitialPasswordState(boolean hasInitialPassword) {
		// Clears the bit, then ORs it back if wanted. For example, state 3 with false becomes 2,
		// leaving the must-change bit set.
		passwordState &= (~HAS_INITIAL_PASSWORD);
		passwordState |= (hasInitialPassword?HAS_INITIAL_PASSWORD:0);
	}
	
	public boolean getMustChangePassword() {
		return (passwordState & MUST_CHANGE_PASSWORD) != 0;
	}
	
	public void setMustChangePassword(boolean mustChange) {
		// Uses the same clear-then-set pattern for bit value 2. For example, state 1 with true
		// becomes 3.
		passwordState &= (~MUST_CHANGE_PASSWORD);
		passwordState |= (mustChange?MUST_CHANGE_PASSWORD:0);
	}
	
	public boolean getAuthenticatorEnabled() {
		return authenticatorEnabled;
	}

	public static SRPResponse fromUserResponse(UserResponse userResponse) throws IOException {
		SRPResponse srpResponse = new SRPResponse();
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(userResponse.getPayload()));

		// Set the common fields so the toByteArray method works later
		srpResponse.setTypeAndPayload(userResponse.getResponseType(), userResponse.getPayload());

		srpResponse.version = stream.readInt();
		srpResponse.sessionId = stream.readLong();
		srpResponse.B = UserCommand.readByteArray(stream);
		srpResponse.salt = UserCommand.readByteArray(stream);
		// Read as a whole int, so any extra bits from the peer are kept and written back out
		// unchanged.
		srpResponse.passwordState = stream.readInt();
		srpResponse.errorCode = stream.readInt();
		// Any nonzero int counts as enabled, while toByteArray writes only 1 or 0.
		srpResponse.authenticatorEnabled = stream.readInt()!=0;
		
		return srpResponse;
	}

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		output.writeLong(sessionId);
		UserCommand.writeByteArray(output, B);
		UserCommand.writeByteArray(output, salt);
		output.writeInt(passwordState);
		output.writeInt(errorCode);
		output.writeInt(authenticatorEnabled?1:0);
		
		return byteStream.toByteArray();
	}
}
