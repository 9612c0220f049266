/*
 * Holds a PKCS#1 RSA private key as a sequence of nine integers and converts it to and from Java
 * security keys. Decoding fills the fields through setMembers in template order. getPublicKey and
 * getPrivateKey then build JCA key specs from those fields through an RSA KeyFactory. In the other
 * direction, setPrivateKey or makeFromPrivateKey copies the CRT parameters of a Java key into the
 * fields so the object can be encoded.
 */
package com.evvitec.PKCS1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * The simple name shadows java.security.interfaces.RSAPrivateKey, which is why that interface is
 * written out in full in the methods below.
 */
public class RSAPrivateKey extends Sequence {
	public ASN1Integer version;
	public ASN1Integer modulus;
	public ASN1Integer publicExponent;
	public ASN1Integer privateExponent;
	public ASN1Integer prime1;
	public ASN1Integer prime2;
	public ASN1Integer exponent1;
	public ASN1Integer exponent2;
	public ASN1Integer coefficient;
	
	protected void setMembers(Vector V) throws ASN1Exception {        
        version = (ASN1Integer)V.get(0);
        modulus = (ASN1Integer)V.get(1);
        publicExponent = (ASN1Integer)V.get(2);
        privateExponent = (ASN1Integer)V.get(3);
        prime1 = (ASN1Integer)V.get(4);
        prime2 = (ASN1Integer)V.get(5);
        exponent1 = (ASN1Integer)V.get(6);
        exponent2 = (ASN1Integer)V.get(7);
        coefficient = (ASN1Integer)V.get(8);
	}

	protected Vector getMembers() {
        Vector V = new Vector(9);
        V.add(version);
        V.add(modulus);
        V.add(publicExponent);
        V.add(privateExponent);
        V.add(prime1);
        V.add(prime2);
        V.add(exponent1);
        V.add(exponent2);
        V.add(coefficient);

        return V;
	}
	
	/**
	 * All nine members are untagged INTEGERs with no default. The first is version, and the rest
	 * follow the field order used by setMembers and getMembers.
	 */
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		
		return T;
	}
	
	/**
	 * Uses only modulus and publicExponent, so it works on any object where those two are filled.
	 * If either field is null, the call fails with NullPointerException.
	 */
	public PublicKey getPublicKey() throws ASN1Exception, InvalidKeySpecException, NoSuchAlgorithmException {
	    KeySpec publicKeySpec = new RSAPublicKeySpec(
	            this.modulus.getBigInteger(),
	            this.publicExponent.getBigInteger());
	    KeyFactory kf = KeyFactory.getInstance("RSA");
	    return kf.generatePublic(publicKeySpec); 
	}
	
	/**
	 * Passes every field except version to RSAPrivateCrtKeySpec, so the KeyFactory receives the
	 * full CRT form rather than only the modulus and private exponent.
	 */
	public PrivateKey getPrivateKey() throws ASN1Exception, InvalidKeySpecException, NoSuchAlgorithmException {
	    KeySpec privateKeySpec = new RSAPrivateCrtKeySpec(
	            this.modulus.getBigInteger(),
	            this.publicExponent.getBigInteger(),
	            this.privateExponent.getBigInteger(),
	            this.prime1.getBigInteger(),
	            this.prime2.getBigInteger(),
	            this.exponent1.getBigInteger(),
	            this.exponent2.getBigInteger(),
	            this.coefficient.getBigInteger());
	    KeyFactory kf = KeyFactory.getInstance("RSA");
	    return kf.generatePrivate(privateKeySpec); 
	}
	
    /**
     * Accepts only keys that expose CRT parameters. A key giving just a modulus and exponent
     * throws ASN1Exception and leaves every field unchanged.
     */
    public void setPrivateKey(java.security.interfaces.RSAPrivateKey key) throws ASN1Exception, InvalidKeySpecException, NoSuchAlgorithmException {
    	if (key instanceof RSAPrivateCrtKey) {
    		RSAPrivateCrtKey keyCRT = (RSAPrivateCrtKey)key;
    		
    		// An existing version is kept. A fresh object gets 0, the version number of a
    		// two-prime key.
    		if (this.version == null)
    			this.version = new ASN1Integer(0);
    		
    		this.modulus = new ASN1Integer(keyCRT.getModulus());
    	    this.publicExponent = new ASN1Integer(keyCRT.getPublicExponent());
    	    this.privateExponent = new ASN1Integer(keyCRT.getPrivateExponent());
    	    this.prime1 = new ASN1Integer(keyCRT.getPrimeP());
    	    this.prime2 = new ASN1Integer(keyCRT.getPrimeQ());
    	    this.exponent1 = new ASN1Integer(keyCRT.getPrimeExponentP());
    	    this.exponent2 = new ASN1Integer(keyCRT.getPrimeExponentQ());
    	    this.coefficient = new ASN1Integer(keyCRT.getCrtCoefficient());
    	}
    	else
    		throw new ASN1Exception("Only CRT keys are supported");
    }
    
    /**
     * Shorthand for a new object followed by setPrivateKey, so it throws the same ASN1Exception
     * for non-CRT keys.
     */
    public static RSAPrivateKey makeFromPrivateKey(java.security.interfaces.RSAPrivateKey key) throws InvalidKeySpecException, NoSuchAlgorithmException, ASN1Exception {
    	RSAPrivateKey result = new RSAPrivateKey();
    	result.setPrivateKey(key);
        
        return(result);
     }
}
