/*
 * Holds the value of a PKCS#12 bag, whose concrete type getTemplate ties to the bag OID: key bag,
 * shrouded key bag or certificate bag. The set overloads only replace value. None of them sets an
 * OID.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.X509.X509Certificate;

public class BagValue extends AnyDefinedBy {

	public BagValue()
	{
		super();
	}

	public BagValue(ASN1Object value)
	{
		super(value);
	}
	
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate T = new AnyDefinedByTemplate();
		
		T.addMember(PrivateKeyInfo.class, OIDs.pkcs12_keyBag);
		T.addMember(EncryptedPrivateKeyInfo.class, OIDs.pkcs12_PKCS8ShroudedKeyBag);
		T.addMember(CertBag.class, OIDs.pkcs12_certBag);
		
		return T;
	}
	
	public void set(PrivateKeyInfo privateKeyInfo)
	{
		this.value = privateKeyInfo;
	}

	public void set(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo)
	{
		this.value = encryptedPrivateKeyInfo;
	}
	
	/**
	 * A certificate is not stored directly. Its encoding goes into an OctetString inside a CertBag
	 * labelled with the X.509 certificate OID.
	 */
	public void set(X509Certificate cert) throws ASN1Exception
	{
		CertBag certBag = new CertBag();
		certBag.certId = new ObjectIdentifier(OIDs.pkcs12_x509Certificate);
		certBag.certValue = new CertValue(new OctetString(cert.encode()));
		
		this.value = certBag;
	}
}
