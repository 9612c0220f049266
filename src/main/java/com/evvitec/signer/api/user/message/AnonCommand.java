package com.evvitec.signer.api.user.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a decoded ANON S-SCS command
 */
public class AnonCommand extends UserCommand {
	/**
	 * Wire layout: int version, int command, then a length-prefixed UTF-8 username.
	 */
	private int version;
	private int command;
	private String username;

	/**
	 * Empty instance used by fromUserCommand
	 */
	public AnonCommand() {
		super(UserProtocolType.ANONYMOUS, null);
	}

	/**
	 * Constructor without a username; the username is left empty
	 */
	public AnonCommand(AnonCommandType command, int version) {
		super(UserProtocolType.ANONYMOUS, null);
		// The byte identifier is widened to int and written as a full 4-byte int.
		this.command = command.getCommandIdentifierAsByte();
		this.version = version;
		this.username = "";
	}

	/**
	 * Constructor to use when creating this command for a client
	 */
	public AnonCommand(AnonCommandType command, int version, String username) {
		super(UserProtocolType.ANONYMOUS, null);
		this.command = command.getCommandIdentifierAsByte();
		this.version = version;
		this.username = username;
	}

	public int getVersion() {
		return version;
	}

	public int getCommand() {
		return command;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	/**
	 * Static factory creating an AnonCommand from a UserCommand
	 */
	public static AnonCommand fromUserCommand(UserCommand command) throws IOException {
		// Starts with a null client address, so the setClientAddress below always takes the passed
		// value.
		AnonCommand anonCommand = new AnonCommand();

		// Pass through client address data.
		anonCommand.setClientAddress(command.getClientAddress());

		// Set the common fields so the toByteArray method works later
		anonCommand.setTypeAndPayload(command.getCommandType(), command.getPayload());

		// A payload shorter than the layout makes readInt or readString throw; a null username on
		// the writing side comes back as "".
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(command.getPayload()));

		anonCommand.version = input.readInt();
		anonCommand.command = input.readInt();
		anonCommand.username = UserCommand.readString(input);

		return anonCommand;
	}

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		output.writeInt(command);
		UserCommand.writeString(output, username);

		return byteStream.toByteArray();
	}
}
