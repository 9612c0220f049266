/*
 * Declares the Java side of a native signing bridge: int-returning native methods for
 * initialising, listing cards, reading card properties, logging in and out, signing and
 * authenticating, and closing down. Signature, hash and smart-card list values live in plain
 * fields with public setters and getters. Named integer constants give meaning to status and flag
 * values.
 */
package com.evvitec.luxtrust.signinglibrary.general;

public class JNIInterface {
	
	/**
	 * A single-bit flag, so it can be tested with a bitwise AND against a combined flags value.
	 */
	public static final int FLAG_SUPPORTED_SMARTCARD = 0x01;
	
	/**
	 * These values match the PKCS#11 token-information flags. Each is one bit, so several can be
	 * ORed into one int and tested separately.
	 */
	public static final int CKF_RNG = 0x00000001;
	public static final int CKF_WRITE_PROTECTED = 0x00000002;
	public static final int CKF_LOGIN_REQUIRED = 0x00000004;
	public static final int CKF_USER_PIN_INITIALIZED = 0x00000008;
	public static final int CKF_RESTORE_KEY_NOT_NEEDED = 0x00000020;
	public static final int CKF_CLOCK_ON_TOKEN = 0x00000040;
	public static final int CKF_PROTECTED_AUTHENTICATION_PATH = 0x00000100;
	public static final int CKF_DUAL_CRYPTO_OPERATIONS = 0x00000200;
	public static final int CKF_TOKEN_INITIALIZED = 0x00000400;
	public static final int CKF_SECONDARY_AUTHENTICATION = 0x00000800;
	public static final int CKF_USER_PIN_COUNT_LOW = 0x00010000;
	public static final int CKF_USER_PIN_FINAL_TRY = 0x00020000;
	public static final int CKF_USER_PIN_LOCKED = 0x00040000;
	public static final int CKF_USER_PIN_TO_BE_CHANGED = 0x00080000;
	public static final int CKF_SO_PIN_COUNT_LOW = 0x00100000;
	public static final int CKF_SO_PIN_FINAL_TRY = 0x00200000;
	public static final int CKF_SO_PIN_LOCKED = 0x00400000;
	public static final int CKF_SO_PIN_TO_BE_CHANGED = 0x00800000;
	
	/**
	 * Negative status codes, one per failure kind, from -1 for unknown through -15.
	 */
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_LOADING_LIBRARIES = -2;
	public static final int ERROR_MEMORY_ALLOCATION = -3;
	public static final int ERROR_NO_TOKEN = -4;
	public static final int ERROR_INITIALIZATION = -5;
	public static final int ERROR_FINALIZE = -6;
	public static final int ERROR_PKCS11 = -7;
	public static final int ERROR_INCORRECT_PIN = -8;
	public static final int ERROR_NO_KEY = -9;
	public static final int ERROR_PRIMEINK = -10;
	public static final int ERROR_OPERATION_CANCELLED = -11;
	public static final int ERROR_PIN_LOCKED = -12;
	public static final int ERROR_PIN_NOT_INITIALISED = -13;
	public static final int ERROR_NOT_LOGGED_IN = -14;
	public static final int ERROR_LOGGED_IN = -15;		
	
	/**
	 * The setters store the array reference they are given and the getters return that same
	 * reference. Changes a caller makes to an array stay visible through this object.
	 */
	private byte[] signature;
	private byte[] hash;
	private String smartCardList[];
	
	public void setSignature(byte[] signature)
	{
		this.signature = signature;
	}
	
	public void setHash(byte[] hash)
	{
		this.hash = hash;
	}
	
	public void setSmartCardList(String smartCardList[])
	{
		this.smartCardList = smartCardList;
	}
	
	public byte[] getSignature()
	{
		return signature;
	}
	
	public byte[] getHash()
	{
		return hash;
	}
	
	public String[] getSmartCardList()
	{
		return smartCardList;
	}
	
	/**
	 * The method bodies come from a native library. Calling any of them before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	native public int initialise();
	native public int getSmartCardProps(String smartCardName);
	native public int signSmartCard(byte[] data, boolean sign, String pin, String libName);
	native public int authenticateSmartCard(byte[] data, boolean sign, String pin, String libName);
	/**
	 * Unlike the two methods above, this takes no PIN or library name.
	 */
	native public int authenticateSmartCardCachedPin(byte[] data, boolean sign);
	native public int createSmartCardList();
	native public int logIn(String pin, String libName);	
	native public int logOut(String pin, boolean authenticator);
	native public String getLastError();
	native public void finish();
}
