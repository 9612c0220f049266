/*
 * Decodes and builds one PKCS #12 safe bag: a type identifier, a [0] tagged value whose concrete
 * type follows from that identifier, and optional attributes. The set methods fill bagId and
 * bagValue together so the two always agree, and they leave bagAttributes as it was.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.PKCS9.Attributes;
import com.evvitec.X509.X509Certificate;

import java.util.Vector;

/**
 * SafeBag ::= SEQUENCE { bagId OID, bagValue [0] EXPLICIT ANY DEFINED BY bagId,
 * bagAttributes SET OF PKCS12Attribute OPTIONAL }
 */
public class SafeBag extends Sequence {
	public ObjectIdentifier bagId;
	public BagValue bagValue;
	public Attributes bagAttributes;

	/**
	 * The slot order must match getTemplate: 0 bagId, 1 bagValue, 2 bagAttributes.
	 */
	protected void setMembers(Vector V) throws ASN1Exception {
		bagId = (ObjectIdentifier)V.get(0);
		bagValue = (BagValue)V.get(1);
		bagAttributes = (Attributes)V.get(2);
	}

	protected Vector getMembers() {
		Vector V = new Vector(3);
		
		V.add(bagId);
		V.add(bagValue);
		V.add(bagAttributes);
		
		return V;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ObjectIdentifier.class);
		// bagValue is tagged [0] and its type is selected by bagId, member 0
		SequenceTemplateMember m = new SequenceTemplateMember(BagValue.class, 0, true);
		m.setAnyDefinedBy(0);
		T.addMember(m);
		// Bags without attributes leave this member unset, which PFX.localKeyId checks for.
		T.addOptionalMember(Attributes.class);
		
		return T;
	}

	/**
	 * Replaces the bag's type and value with a key bag that wraps the unencrypted key info; the
	 * other overloads do the same for shrouded keys and certificates.
	 */
	public void set(PrivateKeyInfo privateKeyInfo) throws ASN1Exception {
		bagId = new ObjectIdentifier(OIDs.pkcs12_keyBag);
		bagValue = new BagValue();
		bagValue.set(privateKeyInfo);
	}

	public void set(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo) throws ASN1Exception {
		bagId = new ObjectIdentifier(OIDs.pkcs12_PKCS8ShroudedKeyBag);
		bagValue = new BagValue();
		bagValue.set(encryptedPrivateKeyInfo);
	}

	public void set(X509Certificate cert) throws ASN1Exception {
		bagId = new ObjectIdentifier(OIDs.pkcs12_certBag);
		bagValue = new BagValue();
		bagValue.set(cert);
	}
}
