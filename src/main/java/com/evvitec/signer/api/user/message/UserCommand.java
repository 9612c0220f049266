package com.evvitec.signer.api.user.message;

import com.evvitec.signer.common.protocol.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Generic ssc command
 */
public class UserCommand implements Command {
	/**
	 * Subclasses keep the raw payload here for their own parsing and for the base toByteArray.
	 */
	private byte[] payload;
	private UserProtocolType commandType;
	private String clientAddress = null;

	public UserCommand() {
	}

	public UserCommand(UserProtocolType commandType, byte[] payload) {
		this.payload = payload;
		this.commandType = commandType;
	}

	/**
	 * Same as above, but include clientAddress data. The payload may be null
	 */
	public UserCommand(UserProtocolType commandType, byte[] payload, byte[] clientAddress) {
		this.payload = payload;
		this.commandType = commandType;

		// An all-zero 16 byte address means no client address; otherwise the
		// IPV4 address in the first 4 bytes is converted into an actual
		// InetAddress.
		if (Arrays.equals(clientAddress, new byte[16])) {
			this.clientAddress = null;
		} else {
			try {
				byte[] address = new byte[4];
				System.arraycopy(clientAddress, 0, address, 0, 4);
				this.clientAddress = InetAddress.getByAddress(address).getHostAddress();
			} catch (UnknownHostException e) {
				this.clientAddress = "1.2.3.4";
			}
		}
	}

	public String getClientAddress() {
		return clientAddress;
	}

	/**
	 * We don't allow this to be changed once it's set
	 */
	public void setClientAddress(String clientAddress) {
		// The first non-null address wins; later calls are ignored.
		if (this.clientAddress == null) {
			this.clientAddress = clientAddress;
		}
	}

	/**
	 * When creating a command one needs to set the actual type of the command before creating the byte array.
	 */
	public void setTypeAndPayload(UserProtocolType commandType, byte[] payload) {
		this.commandType = commandType;
		this.payload = payload;
	}

	@Override
	public UserProtocolType getCommandType() {
		return commandType;
	}

	/**
	 * Serialise the message into a byte[]. These were the arguments stored earlier on.
	 */
	@Override
	public byte[] toByteArray() throws UnsupportedEncodingException, IOException {
		// Returns the stored payload as is; subclasses override this to rebuild bytes from their
		// fields.
		return payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	static String readString(DataInputStream input) throws IOException {
		int length = readLength(input);
		byte[] buffer = new byte[length];
		input.readFully(buffer, 0, length);
		return new String(buffer, "UTF-8");
	}

	private static int readLength(DataInputStream input) throws IOException {
		int length = input.readInt();
		// Checked before allocation: a length of 2,147,483,647 with 10 bytes left throws
		// IOException instead of allocating the buffer.
		if (length < 0 || length > input.available()) {
			throw new IOException("Invalid length " + length + " in payload");
		}
		return length;
	}

	static void writeString(DataOutputStream output, String value) throws IOException {
		if (value == null) {
			output.writeInt(0);
		} else {
			// The prefix counts UTF-8 bytes, not characters: "é" is written with length 2.
			byte[] buffer = value.getBytes("UTF-8");
			output.writeInt(buffer.length);
			output.write(buffer);
		}
	}

	static byte[] readByteArray(DataInputStream input) throws IOException {
		int length = readLength(input);
		byte[] buffer = new byte[length];
		input.readFully(buffer, 0, length);
		return buffer;
	}

	static void writeByteArray(DataOutputStream output, byte[] buffer) throws IOException {
		// Null is written as length 0, so it reads back as an empty array, not null.
		if (buffer == null) {
			output.writeInt(0);
		} else {
			output.writeInt(buffer.length);
			output.write(buffer);
		}
	}
}
