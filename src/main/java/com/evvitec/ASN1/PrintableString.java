/*
 * Provides the PrintableString type with tag 19, and a check of whether a Java string fits its
 * character set.
 */
package com.evvitec.ASN1;

public class PrintableString extends ASN1AsciiString {
	public byte getTag() {
		return 19;
	}

	public PrintableString() {

	}

	public PrintableString(String val) {
		super(val);
	}

	/**
	 * True when every character is in the PrintableString set: A-Z a-z 0-9 space ' ( ) + , - . / : = ?
	 */
	public static boolean isValid(String s) {
		// An empty string is valid and null throws NullPointerException. Example: "Main St."
		// passes, but "a*b" fails on '*'.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| " '()+,-./:=?".indexOf(c) >= 0))
				return false;
		}
		return true;
	}
}
