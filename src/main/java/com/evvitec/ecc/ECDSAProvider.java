/*
 * Adapts ECDSA to the java.security.Signature engine interface. An init call picks the mode by
 * storing one key and clearing the other, and starts a fresh SHA hash state. Update calls feed
 * message bytes into that state, so init must come before any update. Signing or verifying
 * finishes the hash without padding, restarts the state and hands the digest to ECDSA.sign or
 * ECDSA.verify. Signatures travel as ASN.1 ECDSA_Sig_Value encodings.
 */
package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Random;

/**
 * @see java.security.Signature
 */
public class ECDSAProvider
	extends Signature
{
	private ECPrivateKey _privateKey;
	private ECPublicKey _publicKey;
	/**
	 * Running digest of the bytes passed to update since the last init, sign or verify; it is
	 * replaced, not reset, after each finish.
	 */
	private HashState hashState;

	public ECDSAProvider()
	{
		super("ECDSA");
	}

	@Override
	protected Object engineGetParameter(String param)
	throws InvalidParameterException
	{
		throw new InvalidParameterException("No parameters used");
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey)
	throws InvalidKeyException
	{
		if (privateKey instanceof ECPrivateKey)
		{
			_privateKey=(ECPrivateKey)privateKey;
			_publicKey=null;
			try
			{
				// Starting a new hash here drops any bytes fed in under a previous key.
				hashState = HashState.start_hash(HashType.SHA);
			} 
			catch (HashException e) //Rethrow HashException as a RuntimeException
			{
				throw new RuntimeException(e.toString());
			}

		}
		else
		{
			// we don't like this private key
			throw new InvalidKeyException("No support for this type of key! ("+privateKey.getClass().getName()+")");
		}
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey)
	throws InvalidKeyException
	{
		if (publicKey instanceof ECPublicKey)
		{
			_privateKey=null;
			_publicKey=(ECPublicKey)publicKey;
			try
			{
				hashState = HashState.start_hash(HashType.SHA);
			} 
			catch (HashException e) //Rethrow HashException as a RuntimeException
			{
				throw new RuntimeException(e.toString());
			}

		}
		else
		{
			// we don't like this public key
			throw new InvalidKeyException("No support for this type of key! ("+publicKey.getClass().getName()+")");
		}
	}

	@Override
	protected void engineSetParameter(String param, Object value)
		throws InvalidParameterException
	{
		throw new InvalidParameterException("No parameters used");
	}

	@Override
	protected byte[] engineSign()
	throws SignatureException
	{
		// A fresh SecureRandom on each call supplies the ephemeral key that ECDSA.sign generates.
		Random rnd=new SecureRandom();
		try
		{
			// The result is the ASN.1 encoding of ECDSA_Sig_Value, which is what engineVerify
			// expects.
			// The hash state restarts, so the object can sign again without a new init.
			byte[] hash=hashState.stop_hash(HashPadMode.NOPAD);
			hashState=HashState.start_hash(HashType.SHA);
			return ECDSA.sign(_privateKey, hash, rnd).toByteArray();
		}
		catch (ASN1Exception e)
		{
			// ASN.1 and hash failures are wrapped so that callers only see the SignatureException
			// the engine interface declares.
			throw new SignatureException("ASN1Exception:"+e);
		}
		catch (HashException e) 
		{
			throw new SignatureException("HashException:"+e);
		}
	}

	@Override
	protected void engineUpdate(byte b)
		throws SignatureException
	{
		// Wrapping the byte lets both update forms go through the same array-based do_hash call.
		byte[] barray = new byte[1];
		barray[0] = b;

		hashState.do_hash( barray, 0, 1 );
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len)
		throws SignatureException
	{
		hashState.do_hash( b, off, len );
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes)
	throws SignatureException
	{
		try
		{
			// The state restarts before the signature is decoded or checked, so a failed check or
			// an undecodable signature still leaves the object ready for the next message.
			byte[] hash=hashState.stop_hash(HashPadMode.NOPAD);
			hashState=HashState.start_hash(HashType.SHA);
			return ECDSA.verify(_publicKey, hash, new ECDSASignature(sigBytes));
		}
		catch (ASN1Exception e)
		{
			throw new SignatureException("ASN1Exception:"+e);
		}
		catch (HashException e) 
		{
			throw new SignatureException("HashException:"+e);
		}
	}
}
