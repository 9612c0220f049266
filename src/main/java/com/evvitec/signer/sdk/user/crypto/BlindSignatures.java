/*
 * Client side of an RSA blind signature: the caller blinds a message with a random factor under
 * the signer's public key, has the blinded bytes signed elsewhere, then strips the factor from the
 * returned signature. blindData picks a factor r, computes r^e·m mod n, and returns the blinded
 * bytes together with an UnblindData holding r. unblindSignature multiplies the signer's answer
 * (r^e·m)^d = r·m^d by r⁻¹, which leaves m^d. Both steps must use the same instance, and so the
 * same modulus, and every output is padded to the modulus byte length.
 */
package com.evvitec.signer.sdk.user.crypto;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

// simple RSA blind signature implementation
public class BlindSignatures
{

    private final RSAPublicKey pubKey;
    private final Random rand;

    public interface BlindSignatureData
    {
        public byte[] getData();
        public UnblindData getUnblindData();
    }

    public final class UnblindData
    {
        /**
         * Holds the blinding factor r. Only the enclosing class can read this private field, so r
         * is applied only through unblindSignature.
         */
        private final BigInteger random;

        private UnblindData(BigInteger random)
        {
            this.random = random;
        }
    }

    public BlindSignatures(byte[] serialisedPubKey)
    {
        try
        {

            // The bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key. A malformed
            // encoding, or a non-RSA key failing the cast, ends up in the catch below.
            pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic( new X509EncodedKeySpec(serialisedPubKey) );

            rand = new SecureRandom();

        }
        catch(Exception e)
        {
            // The cause is dropped, so callers see only this message.
            throw new RuntimeException("Cannot setup blind signatures");
        }
    }

    public BlindSignatureData blindData(byte[] data)
    {
        final BigInteger modulus = pubKey.getModulus();
        final BigInteger exponent = pubKey.getPublicExponent();

        // The data is read as an unsigned big-endian integer and must be below n, because the
        // blinding works modulo n.
        final BigInteger encData = new BigInteger(+1, data);
        if(encData.compareTo(modulus) >= 0)
        {
            throw new InvalidParameterException("data cannot be larger than modulus");
        }

        while(true)
        {

            // Each draw is uniform in [0, 2^bitLength(n)). Because n has its top bit set, about
            // half or more of the draws fall below n, so the loop usually ends within one or two
            // tries. Zero, values ≥ n and values sharing a factor with n are rejected so that r
            // has an inverse mod n for unblinding.
            final BigInteger blindingFactor = new BigInteger(modulus.bitLength(), rand);
            if (    !blindingFactor.equals(BigInteger.ZERO)
                    && blindingFactor.compareTo(modulus) < 0
                    && blindingFactor.gcd(modulus).compareTo(BigInteger.ONE) <= 0 )
            {
                final BigInteger blindValue = blindingFactor.modPow(exponent, modulus);
                final BigInteger blinded = blindValue.multiply(encData).mod(modulus);

                return new BlindSignatureData() {
                    public byte[] getData()
                    {
                        return serialiseGroupElement(blinded, modulus);
                    }

                    public UnblindData getUnblindData()
                    {
                        return new UnblindData(blindingFactor);
                    }
                };
            }
        }

    }

    public byte[] unblindSignature(byte[] signature, UnblindData data)
    {
        final BigInteger encodedSig = new BigInteger(+1, signature);
        final BigInteger modulus = pubKey.getModulus();

        if(encodedSig.compareTo(modulus) >= 0)
        {
            throw new InvalidParameterException("signature cannot be larger than modulus");
        }

        // r was chosen coprime to n in blindData, so the inverse exists provided this UnblindData
        // came from an instance with the same modulus.
        final BigInteger unblindFactor = data.random.modInverse(modulus);
        // The signer returned (r^e·m)^d = r·m^d mod n, and multiplying by r⁻¹ leaves m^d, the
        // plain signature on m.
        final BigInteger rawSignature = encodedSig.multiply(unblindFactor).mod(modulus);

        return serialiseGroupElement(rawSignature, modulus);
    }


    /**
     * Encodes a value below modulus as exactly ceil(bitLength(n)/8) big-endian bytes. For a
     * 2048-bit n that is 256 bytes. toByteArray gives 257 bytes when the top bit of the leading
     * byte is set (a zero sign byte, stripped below) and fewer bytes when high bytes are zero
     * (left-padded).
     */
    private static byte[] serialiseGroupElement(BigInteger element, BigInteger modulus)
    {
        byte[] elementBytes = element.toByteArray();
        final int byteLength = (modulus.bitLength() + 7) / 8;

        if(elementBytes.length < byteLength)
        {
            // we may get values that are shorter than the required number of bytes because
            // the high octets are 0. In that case they are left-padded with zero bytes.
            final byte[] arr = new byte[byteLength];
            System.arraycopy(elementBytes, 0, arr, arr.length - elementBytes.length, elementBytes.length);
            elementBytes = arr;
        }
        else if(elementBytes.length == byteLength + 1 && elementBytes[0] == 0)
        {
            // The array can be one byte longer only because of the sign byte, since element <
            // modulus limits its bit length to that of the modulus.
            final byte[] arr = new byte[byteLength];
            System.arraycopy(elementBytes, 1, arr, 0, arr.length);
            elementBytes = arr;
        }

        return elementBytes;
    }

}
