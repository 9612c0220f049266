/*
 * Encodes an EC private key as a sequence of version, the scalar as a fixed-length octet string,
 * and optional tagged domain parameters [0] and public key [1]. Each constructor runs initVersion
 * and initPrivateKey first, then adds parameters, the public key or both, depending on its
 * arguments. Decoding fills all four members through setMembers in template order.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ecc.ECPublicKey;

import java.util.Vector;

public class ECPrivateKey extends Sequence  {

	public ASN1Integer version;
	public OctetString privateKey;
	public ECParameters parameters;
	public BitString publicKey;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		version = (ASN1Integer)v.elementAt(0);
		privateKey = (OctetString)v.elementAt(1);
		parameters = (ECParameters)v.elementAt(2);
		publicKey = (BitString)v.elementAt(3);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(4);
		v.addElement(version);
		v.addElement(privateKey);
		v.addElement(parameters);
		v.addElement(publicKey);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ASN1Integer.class);
		st.addMember(OctetString.class);
		// The explicit tags 0 and 1 tell the two optional members apart, so either one can be
		// absent from an encoding.
		st.addExplicitOptionalMember(ECParameters.class, 0);
		st.addExplicitOptionalMember(BitString.class, 1);
		return st;
	}
	
	/**
	 * Copies the scalar right-aligned into a buffer of the octet length of the order n. Shorter
	 * values gain leading zeros, and surplus leading bytes are dropped. Example: length 4 with
	 * bytes 01 02 gives 00 00 01 02.
	 */
	private void initPrivateKey(com.evvitec.ecc.ECPrivateKey key) {
		byte ba[] = key.getS().toByteArray();
		// The buffer length is the order's length in bytes: a 163-bit order gives (163 + 7) / 8 =
		// 21 bytes.
		byte[] ba2 = new byte[(key.getCurve().getOrder().bitLength() + 7) / 8];
		// BigInteger.toByteArray can prepend a zero sign byte. For example, a 256-bit scalar with
		// its top bit set yields 33 bytes, and with a 32-byte buffer the loop stops at j = -1, so
		// that extra leading byte is never copied.
		int i = ba.length-1;
		int j = ba2.length-1;
		// right-align the scalar's bytes in the fixed-size buffer
		while ( i >= 0 && j >= 0 ) {
			ba2[j] = ba[i];
			i--; j--;
		}
		privateKey = new OctetString(ba2);		
	}
	
	private void initVersion() {
		version = new ASN1Integer ( 1 );
	}
	
	private void initParameters(com.evvitec.ecc.Curve c) throws ASN1Exception {
		parameters = new ECParameters( c );		
	}
	
	public void initPublicKey( ECPublicKey key, Curve curve ) {
	}

	/**
	 * Stores the point W as its uncompressed encoding.
	 */
	public void initPublicKey( ECPublicKey key ) {
		this.publicKey = new BitString( key.getW().toByteArray(), 0);		
	}
	
	public ECPrivateKey() {
		super();
	}
	
	public ECPrivateKey(com.evvitec.ecc.ECPrivateKey d) 
	throws ASN1Exception {
		super();
		initVersion();
		initPrivateKey(d);
		initParameters(d.getCurve());
	}
	
	public ECPrivateKey(com.evvitec.ecc.ECPrivateKey d, ECPublicKey Q) {
		super();
		initVersion();
		initPrivateKey(d);
		initPublicKey(Q);
	}
	
	public ECPrivateKey(com.evvitec.ecc.ECPrivateKey d, 
			com.evvitec.ecc.Curve curve, ECPublicKey Q) 
	throws ASN1Exception {
		super();
		initVersion();
		initPrivateKey(d);
		initParameters(curve);
		initPublicKey(Q);
	}

	

}
