/*
 * Carries an authenticated request whose body is already encrypted: a version, a session id and
 * the encrypted bytes. fromUserCommand copies the source's type, payload and client address. It
 * then decodes an int version, a long session id and a length-prefixed byte array, in that order.
 * toByteArray writes the same three fields in the same order, so the two layouts must stay in
 * step.
 */
package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a decoded NORM S-SCS command
 */
public class MainCommand extends UserCommand {
	private int version;
	private byte[] encryptedContent;
	private long sessionId;

	/**
	 * Empty instance used by fromUserCommand
	 */
	public MainCommand() {
		// Fields stay at their defaults until fromUserCommand fills them.
		super(UserProtocolType.AUTHENTICATED, null);
	}
	
	public MainCommand(long sessionId, byte[] encryptedContent, int version) {
		super(UserProtocolType.AUTHENTICATED, null);
		this.sessionId = sessionId;
		this.encryptedContent = encryptedContent;
		this.version = version;
	}

	public int getVersion() {
		return version;
	}
	
	public byte[] getEncryptedContent() {
		return encryptedContent;
	}
	
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Static factory creating a MainCommand from a UserCommand
	 */
	public static MainCommand fromUserCommand(UserCommand command) throws IOException {
		MainCommand mainCommand = new MainCommand();

		// Pass through client address data.
		mainCommand.setClientAddress(command.getClientAddress());
		
		// Set the common fields so the toByteArray method works later
		mainCommand.setTypeAndPayload(command.getCommandType(), command.getPayload());

		DataInputStream input = new DataInputStream(new ByteArrayInputStream(command.getPayload()));
		mainCommand.version = input.readInt();
		mainCommand.sessionId = input.readLong();
		// readByteArray rejects a negative length or one larger than the bytes left.
		mainCommand.encryptedContent = UserCommand.readByteArray(input);
		
		return mainCommand;
	}
	
	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		output.writeLong(sessionId);
		// A null encryptedContent is written as length 0 and decodes as an empty array.
		UserCommand.writeByteArray(output, encryptedContent);

		return byteStream.toByteArray();
	}
}
