/*
 * Extends the result code and error description with an optional signature byte array, and adds it
 * to the text output as lowercase hex. One constructor copies the code and description of an
 * existing Result.
 */
package com.evvitec.luxtrust.signinglibrary.common;

public class SignatureResult extends Result
{
	private byte[] signature;

	SignatureResult(Result result) {
		this.resultCode = result.resultCode;
		this.errorDescription = result.errorDescription;
	}
	
	public SignatureResult(ResultCodes resultCode, byte[] signature) {
		this(resultCode, "", signature);
	}

	public SignatureResult(ResultCodes resultCode, String errorDescription) {
		this(resultCode, errorDescription, null);
	}

	/**
	 * This sets the description to null, while the byte-array constructor sets it to ""; toString
	 * prints "<empty>" for both.
	 */
	public SignatureResult(ResultCodes resultCode) {
		this(resultCode, null, null);
	}

	SignatureResult(ResultCodes resultCode, String errorDescription, byte[] signature) {
		this.resultCode = resultCode;
		this.signature = signature;
		this.errorDescription = errorDescription;
	}

	private String bytesToHexString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();

		for (int n = 0 ; n < bytes.length ; n++)
		{
			// Masking gives the unsigned value 0 to 255, so byte -1 becomes 255 and prints "ff".
			// Values below 16 get a leading '0', so 0x0A prints "0a" and each byte always yields
			// two characters.
			int val = 0xff & bytes[n];

			if (val < 0x10)
				sb.append('0');

			sb.append(Integer.toHexString(val));
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		String output = super.toString();
		output += "\nHex-encoded Signature: ";
		output = output + ((signature != null) ? bytesToHexString(signature) : "<empty>");

		return output;
	}

	public byte[] getSignature() {
		return signature;
	}
}
