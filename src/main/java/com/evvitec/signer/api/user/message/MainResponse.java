/*
 * Carries the reply to an authenticated request: a version, encrypted content and an error code.
 * Success replies carry content with code 0, while error replies carry only a code and leave the
 * content null. toByteArray writes an int version, the length-prefixed content and an int error
 * code. fromUserResponse rejects any type other than ENCRYPTED and reads the same three fields in
 * order.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.user.errors.UserErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MainResponse extends UserResponse {
	public static final int VERSION_CURRENT=1;
	
	/**
	 * Error replies keep this default version, and only the success constructor overrides it.
	 */
	private int version=VERSION_CURRENT;
	private byte[] encryptedContent;
	/**
	 * 0 matches UserErrorCodes.OK. It is kept as an int so unknown codes still decode.
	 */
	private int errorCode=0;
	
	public MainResponse() {
		super(UserResponseType.ENCRYPTED, null);
	}
	/**
	 * Construct an error response.
	 */
	public MainResponse(UserErrorCodes errorCode) {
		this();
		this.errorCode = errorCode.getErrorCode();
	}

	/**
	 * Create a successful response
	 */
	public MainResponse(byte[] encryptedContent, int version) {
		this();
		this.errorCode=0;
		this.version = version;
		this.encryptedContent = encryptedContent;
	}
	
	public byte[] getEncryptedContent() {
		return encryptedContent;
	}
	
	public int getVersion() {
		return version;
	}

	public UserErrorCodes getUserErrorCode() {
		// Throws IllegalArgumentException if the peer sent a code that UserErrorCodes does not
		// list.
		return UserErrorCodes.valueOf(errorCode);
	}
	
	public void setUserErrorCode(UserErrorCodes code) {
		this.errorCode = code.getErrorCode();
	}

	public static MainResponse fromUserResponse(UserResponse userResponse) throws IOException {
		MainResponse mainResponse = new MainResponse();
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(userResponse.getPayload()));

		if (userResponse.getResponseType() != UserResponseType.ENCRYPTED) {
			throw new IOException("Expected a MainResponse here");
		}

		// Set the common fields so the toByteArray method works later
		mainResponse.setTypeAndPayload(userResponse.getResponseType(), userResponse.getPayload());
		
		mainResponse.version = stream.readInt();
		mainResponse.encryptedContent = UserCommand.readByteArray(stream);
		mainResponse.errorCode = stream.readInt();
		
		return mainResponse;
	}
	
	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		// Null content from an error reply is written as length 0 and reads back as an empty
		// array, not null.
		UserCommand.writeByteArray(output, encryptedContent);
		output.writeInt(errorCode);
		
		return byteStream.toByteArray();
	}
}
