/*
 * Plain RSA private key holding a modulus and a private exponent; exp computes x^d mod n directly.
 * getEncoded writes the modulus and then the exponent as EncodingUtil length-prefixed records, and
 * the byte[] constructor reads them back in that order. The fields are protected so the CRT
 * subclass can set them while decoding.
 */
package com.evvitec.security;

import java.math.BigInteger;
import java.security.PrivateKey;

public class RSAPrivateKey
    implements PrivateKey, java.security.interfaces.RSAPrivateKey
{
    protected BigInteger _modulus;
    protected BigInteger _exponent;

    public RSAPrivateKey() {
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger exponent)
    {
        _modulus = modulus;
        _exponent = exponent;
    }

    public RSAPrivateKey(byte[] encoding) throws EKeyEncoding
    {
        _modulus = EncodingUtil.decodeBI(encoding, 0);
        // The exponent record starts right after the modulus record's 2-byte header and payload; a
        // declared length running past the array end raises EKeyEncoding.
        _exponent = EncodingUtil.decodeBI(encoding, 2+EncodingUtil.encodeSize(encoding, 0));
    }

    public BigInteger exp(BigInteger x)
    {
        return x.modPow(getPrivateExponent(), getModulus());
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "Internal Evvitec Format";
    }

    public byte[] getEncoded()
    {
        byte[] modulusEnc = EncodingUtil.encodeBI(_modulus);
        byte[] exponentEnc = EncodingUtil.encodeBI(_exponent);
        byte[] retVal = new byte[modulusEnc.length+exponentEnc.length];

        System.arraycopy(modulusEnc, 0, retVal, 0, modulusEnc.length);
        System.arraycopy(exponentEnc, 0, retVal, modulusEnc.length, exponentEnc.length);

        return retVal;
    }

    public BigInteger getModulus()
    {
        return _modulus;
    }

    public BigInteger getPrivateExponent()
    {
        return _exponent;
    }

}
