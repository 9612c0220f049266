package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a decoded SRP S-SCS command
 */
public class SRPCommand extends UserCommand {
	/**
	 * Wire layout: int version, length-prefixed UTF-8 username, then length-prefixed A; the
	 * constructor argument order differs.
	 */
	private String username;
	private byte[] A;
	private int version;

	/**
	 * Empty instance used by fromUserCommand
	 */
	public SRPCommand() {
		super(UserProtocolType.SRP, null);
	}

	public SRPCommand(String username, byte[] A, int version) {
		super(UserProtocolType.SRP, null);
		this.username = username;
		this.A = A;
		this.version = version; 
	}

	public int getVersion() {
		return version;
	}

	public String getUsername() {
		return username;
	}

	public byte[] getA() {
		return A;
	}

	/**
	 * Static factory creating an SRPCommand from a UserCommand
	 */
	public static SRPCommand fromUserCommand(UserCommand command) throws IOException {
		// Username and A stay null until read from the payload.
		SRPCommand srpCommand = new SRPCommand();

		// Pass through client address data.
		srpCommand.setClientAddress(command.getClientAddress());
		
		// Set the common fields so the toByteArray method works later
		srpCommand.setTypeAndPayload(command.getCommandType(), command.getPayload());

		DataInputStream input = new DataInputStream(new ByteArrayInputStream(command.getPayload()));
		srpCommand.version = input.readInt();
		srpCommand.username = UserCommand.readString(input);
		// A null username or A on the writing side is read back as "" or an empty array.
		srpCommand.A = UserCommand.readByteArray(input);

		return srpCommand;
	}

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		UserCommand.writeString(output, username);
		UserCommand.writeByteArray(output, A);

		return byteStream.toByteArray();
	}
}
