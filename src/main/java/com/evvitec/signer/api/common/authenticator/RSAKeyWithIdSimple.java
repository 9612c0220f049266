/*
 * Parses the layout SEQUENCE { INTEGER id, SEQUENCE { INTEGER modulus, INTEGER exponent } } in one
 * pass from the constructor. It then exposes the parsed values and can rebuild a standard encoded
 * public key from them. Any format error or short input surfaces from the constructor as a plain
 * Exception, so a constructed object always holds all three values.
 */
package com.evvitec.signer.api.common.authenticator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/** 
 * A simple parser for an ASN.1 encoded RSA public key carrying an id;
 * extracts the id, the modulus and the public exponent.
 */
public class RSAKeyWithIdSimple {
    private int id;
    private BigInteger modulus;
    private BigInteger pubExp;

    public RSAKeyWithIdSimple(byte[] data) throws Exception {
	int len;
	long idValue;

	DataInputStream is =
	    new DataInputStream(new ByteArrayInputStream(data));
	try {
	    if (is.readByte() != 0x30) {
		throw new IOException("Key does not start with a sequence");
	    }
	    // The outer sequence length is read only to move past it; the trailing-data check below
	    // bounds the whole input instead.
	    readLen(is);

	    if (is.readByte() != 0x02) {
		throw new IOException("Key does not carry an id field");
	    }
	    len = readLen(is);
	    if (len < 1) {
		throw new IOException("Key id is too small (< 1 bytes)");
	    } else if (len > 4) {
		throw new IOException("Key id is too large (> 4 bytes)");
	    }
	    // The id is assembled big-endian: the bytes 01 00 give (1 << 8) + 0 = 256. Four bytes can
	    // reach 0xffffffff, which is why a long and the range check follow.
	    idValue = 0;
	    for (int i = 0; i < len; i++) {
		idValue += (((long) is.readByte()) & 0x00ff)
		    << (8 * (len - i - 1)); 
	    }
	    if (idValue > Integer.MAX_VALUE) {
		throw new IOException("Key id is too large (> 0x7fffffff");
	    }
	    id = (int) idValue;

	    if (is.readByte() != 0x30) {
		throw new IOException
		    ("Key does not contain sequence with RSA key");
	    }
	    readLen(is);
	    if (is.readByte() != 0x02) {
		throw new IOException
		    ("Key does not contain sequence with RSA modulus");
	    }
	    len = readLen(is);
	    byte[] modBytes = new byte[len];
	    is.readFully(modBytes, 0 , len);
	    // Signum 1 reads the bytes as unsigned, so both a leading 0x00 padding byte and a high
	    // first bit give a positive modulus.
	    modulus = new BigInteger(1, modBytes);
	    
	    if (is.readByte() != 0x02) {
		throw new IOException
		    ("Key does not contain sequence with RSA public exponent");
	    }
	    len = readLen(is);
	    byte[] expBytes = new byte[len];
	    is.readFully(expBytes, 0 , len);
	    pubExp = new BigInteger(1, expBytes);

	    if (is.available() != 0) {
		throw new IOException
		    ("Error in ASN.1 encoded data (excess data at end)");
	    }
	    is.close();
	} catch (IOException e) {
	    throw new 
		Exception("Error in ASN.1 encoded data (not enough data)");
	}
    }

    private static int readLen(DataInputStream is) throws IOException {
	byte value = is.readByte();

	// In the short form, a high bit of 0 means the byte itself is the length, from 0 to 127. In
	// the long form, the low seven bits count the length bytes that follow. Only one or two are
	// accepted, so lengths top out at 65535; for example, 0x82 0x01 0x00 gives 256.
	if ((value & 0x80) == 0) {
	    return value;
	} else {
	    int numBytes = value & 0x7f;
	    if (numBytes > 2 || numBytes < 1) {
		throw 
		    new IOException
		    ("Invalid length field in ASN.1 encoded data");
	    }
	    int len = (is.readByte() & 0x00ff);
	    if (numBytes == 2) {
		len = (len << 8) + (is.readByte() & 0x00ff);
	    }
	    return len;
	}
    }

    public int getId() {
	return id;
    }

    public BigInteger getModulus() {
	return modulus;
    }

    public BigInteger getPublicExponent() {
	return pubExp;
    }

    public byte[] getEncodedPublicKey()
	throws GeneralSecurityException {
	RSAPublicKeySpec kSpec = new RSAPublicKeySpec(modulus, pubExp);
	KeyFactory kFact = KeyFactory.getInstance("RSA");
	PublicKey key = kFact.generatePublic(kSpec);
	return key.getEncoded();
    }
}
