/*
 * Declares the contract of a signing handler: initialise and terminate around its use, logIn with
 * one of three AuthenticationType values and logOut, then initialiseSigning and two signature
 * calls that each take an OTP, the data and attachContent.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;

public interface CSSignatureHandlerInterface
{
	public static enum AuthenticationType {
		SMS,
		VASCO,
		TOTP
	}

	public String getVersion();

	public Result initialise();

	public Result terminate();

	public Result logIn(AuthenticationType authentication, String userName, String userPassword);

	public Result logOut();

	public Result initialiseSigning();

	public SignatureResult createAuthenticationSignature(String otp, byte[] data, boolean attachContent);

	public SignatureResult createSignature(String otp, byte[] data, boolean attachContent);
}
