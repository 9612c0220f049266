/*
 * Carries the unencrypted reply to an anonymous request: a version, a list of policies each with
 * its keys, and an error code. toByteArray writes the version, the policy count, the entries and
 * then the error code, using big-endian DataOutputStream. fromUserResponse reads them back in the
 * same order, so both methods must change together. Strings and byte arrays use UserCommand's
 * length-prefixed helpers, while flags and enum levels take one byte each. Counts read from the
 * wire are checked against the remaining bytes before any list is allocated.
 */
package com.evvitec.signer.api.user.message;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnonResponse extends UserResponse {
	public static final int VERSION_CURRENT=1;
	
	private int version=VERSION_CURRENT;
	private List<PolicyEntry> policyEntries = new ArrayList<PolicyEntry>();
	/**
	 * Stored as a raw int so an unknown code from the peer decodes without error. Only
	 * getUserErrorCode throws for such a code.
	 */
	private int errorCode=UserErrorCodes.OK.getErrorCode();
	
	public AnonResponse() {
		super(UserResponseType.UNENCRYPTED, null);
	}
	
	public AnonResponse(UserErrorCodes errorCode) {
		this();
		this.errorCode = errorCode.getErrorCode();				
	}

	public AnonResponse(UserErrorCodes errorCode, List<PolicyEntry> policyEntries) {
		this();
		this.errorCode = errorCode.getErrorCode();
		// The list is kept by reference, so later changes by the caller appear in the serialised
		// output.
		this.policyEntries = policyEntries;
	}
	
	public int getVersion() {
		return version;
	}

	public UserErrorCodes getUserErrorCode() {
		return UserErrorCodes.valueOf(errorCode);
	}
	
	public void setUserErrorCode(UserErrorCodes code) {
		this.errorCode = code.getErrorCode();
	}
	
	public void setPolicyEntries(List<PolicyEntry> policyEntries) {
		this.policyEntries = policyEntries;
	}
	
	public List<PolicyEntry> getPolicyEntries() {
		return policyEntries;
	}
	
	public static AnonResponse fromUserResponse(UserResponse userResponse) throws IOException {
		AnonResponse anonResponse = new AnonResponse();
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(userResponse.getPayload()));

		// Rejects any other response type before any field is read.
		if (userResponse.getResponseType() != UserResponseType.UNENCRYPTED) {
			throw new IOException("Expected an AnonResponse here");
		}

		// Set the common fields so the toByteArray method works later
		anonResponse.setTypeAndPayload(userResponse.getResponseType(), userResponse.getPayload());
		
		anonResponse.version = stream.readInt();
		// The int count is read before the entries, mirroring toByteArray, which writes the size
		// before calling writePolicyEntries.
		anonResponse.policyEntries = readPolicyEntries(stream, stream.readInt());
		anonResponse.errorCode = stream.readInt();
		
		return anonResponse;
	}
	
	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(byteStream);

		output.writeInt(version);
		// A null list is written as count zero, and writePolicyEntries then writes nothing. It
		// therefore reads back as an empty list rather than null.
		output.writeInt(policyEntries==null ? 0 : policyEntries.size());
		writePolicyEntries(output, policyEntries);
		output.writeInt(errorCode);
		
		return byteStream.toByteArray();		
	}
	
	/**
	 * Writes only the entries, not their count, so callers must write the count first. Each entry
	 * is laid out as: long id, length-prefixed name, auth level byte, key level byte, three 0/1
	 * flag bytes, int key count, then its keys. authLevel and keyLevel must be non-null.
	 */
	public static void writePolicyEntries(DataOutputStream output, List<PolicyEntry> policyEntries) throws IOException {
		if (policyEntries == null) {
			return;
		}
		
		for (PolicyEntry entry : policyEntries) {
			output.writeLong(entry.id);
			UserCommand.writeString(output, entry.name);
			// The protocol uses 1 byte enum values
			output.writeByte(entry.authLevel.getNetworkByte());
			output.writeByte(entry.keyLevel.getNetworkByte());
			output.writeByte(entry.canSign ? 1:0);
			output.writeByte(entry.canDecrypt ? 1:0);
			output.writeByte(entry.enabled ? 1:0);
			// A null key list is written as count 0 and reads back as an empty list.
			output.writeInt(entry.keys==null ? 0 : entry.keys.size());			
			writeKeyEntries(output, entry.keys);
		}		
	}
	
	private static void writeKeyEntries(DataOutputStream output, List<KeyEntry> keyEntries) throws IOException {
		if(keyEntries == null) {
			return;
		}
		
		for (KeyEntry entry : keyEntries) {
			// Each key is laid out as: certificate, display text, long keyId, long expiry value,
			// public key. Null arrays and strings are written as length 0 and read back as empty
			// values, not null.
			UserCommand.writeByteArray(output, entry.certificateBytes);
			UserCommand.writeString(output, entry.displayText);
			output.writeLong(entry.keyId);
			output.writeLong(entry.optionalExpiredDate);
			UserCommand.writeByteArray(output, entry.publicKey);
		}
	}

	/**
	 * Reads the given number of policy entries, each with its key entries
	 */
	public static List<PolicyEntry> readPolicyEntries(DataInputStream input, int length) throws IOException {
		// For example, a count of 1,000,000 with 40 bytes left fails here instead of allocating a
		// huge list.
		checkEntryCount(input, length);
		List<PolicyEntry> entries = new ArrayList<PolicyEntry>(length);
		for (int i=0; i<length; ++i) {
			PolicyEntry entry = new PolicyEntry();
			entry.id = input.readLong();
			entry.name = UserCommand.readString(input);
			// The protocol uses byte enum values
			entry.authLevel = AuthenticationLevel.findByNetworkByte(input.readByte());
			entry.keyLevel = KeyLevel.findByNetworkByte(input.readByte());
			// Any nonzero byte reads as true, although the writer only emits 0 or 1.
			entry.canSign = input.readByte() != 0;
			entry.canDecrypt = input.readByte() != 0;
			entry.enabled = input.readByte() != 0;
			entry.keys = readKeyEntries(input, input.readInt());

			entries.add(entry);
		}			
		
		return entries;
	}
	
	private static List<KeyEntry> readKeyEntries(DataInputStream input, int length) throws IOException {
		checkEntryCount(input, length);
		List<KeyEntry> entries = new ArrayList<KeyEntry>(length);
		
		for (int i=0; i<length; ++i) {
			KeyEntry entry = new KeyEntry();
			entry.certificateBytes = UserCommand.readByteArray(input);
			entry.displayText = UserCommand.readString(input);
			entry.keyId = input.readLong();
			entry.optionalExpiredDate = input.readLong();
			entry.publicKey = UserCommand.readByteArray(input);
			
			entries.add(entry);
		}
		
		return entries;
	}

	/**
	 * On a ByteArrayInputStream-backed stream, available() gives the exact bytes remaining. The
	 * bound is loose because real entries are larger than one byte, but it rejects negative and
	 * clearly impossible counts.
	 */
	private static void checkEntryCount(DataInputStream input, int length) throws IOException {
		// Every entry occupies at least one byte of the remaining payload
		if (length < 0 || length > input.available()) {
			throw new IOException("Invalid entry count " + length + " in payload");
		}
	}
}
