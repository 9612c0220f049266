/*
 * Carries one signing request's presentation text, data bytes, callback string, integer
 * authentication value and the SignerCommandLayer to use. Its constructor sets every field, and
 * the getters return them unchanged.
 */
package com.evvitec.luxtrust.signinglibrary.general;

import com.evvitec.ss.customer.SignerCommandLayer;

/*
 * 
 * @see com.evvitec.luxtrust.signinglibrary.general.SignatureJob
 */
public class SignerSignatureJob implements SignatureJob {

	private String presentation;
	private byte[] data;
	private int authentication;
	private SignerCommandLayer signer;
	private String callback;
	
	/**
	 * References are stored as given; the data array is shared with the caller, not copied.
	 */
	public SignerSignatureJob (String presentation, byte[] data, int authentication, SignerCommandLayer signer, String callback)
	{
		this.presentation = presentation;
		this.data = data;
		this.authentication = authentication;
		this.signer = signer;
		this.callback = callback;
	}

	@Override
	public String getPresentation() {
		return presentation;
	}

	@Override
	public byte[] getData() {
		return data;
	}
	
	@Override
	public String getCallback() {
		return callback;
	}

	public int getAuthentication() {
		return authentication;
	}

	public SignerCommandLayer getSignerCommandLayer() {
		return signer;
	}

	
	
}
