package com.evvitec.ecc;

import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.util.ByteArray;

/**
 * ECDH
 */
public class ECDH
{
    /**
     * This must equal the digest length of HashType.SHA used in ANSI_X963_KDF, or the block count
     * will not match the bytes produced.
     */
    final static int HASHLEN            = 20; //hash lenth of already chosen hash function


   /**
 	* Disable instantiation of class
 	*/
	private ECDH()
	{
		//empty
	}

    /**
     * converts integer to byte_string_of_length_len
     * @param n an integer
     * @param len a length
     * @return convert
     */
    private static byte[] int2ByteArray(int n, int len)
    {
   	 // Writes n big-endian into len bytes and drops any higher bits, so (1, 4) gives {0,0,0,1}.
   	 byte[] res = new byte[len];
   	 int k=n;
   	 
     for (int i=1; i<=len; i++)
	 {
		  res[len-i] = (byte)(k & 0xff);
		  k = k >> 8;
	 }
	 return res;
    }


	/**
	 * Key derivation function written according to the ANSI X9.63 standard
	 * @param Z the shared secret
	 * @param keydatalen an integer specifying the length in bytes of the keying
	 * 	data to be generated
	 * @param sharedInfo which consists of bytes shared by all parties
	 * 	to a particular scheme
	 * @return the "keydatalen" bytes byte-string (with bytewise big-endian bit-string-to-byte-string conversion)
	 */
     private static byte[] ANSI_X963_KDF(byte[] Z, int keydatalen, byte[] sharedInfo)
   {

      	//ByteArray to store symmetrically mangled keybits
      	ByteArray res = new ByteArray();
      	int counter_len = 4; //length in bytes of the counter

   		// The number of blocks is ceil(keydatalen/20), so 32 bytes needs 2 blocks. The counter
   		// starts at 1 and each block is Hash(Z || counter || sharedInfo). A keydatalen of 0 hashes
   		// nothing.
   		for (int i=1; i <= (keydatalen+HASHLEN-1)/HASHLEN; i++)
   		{
         //hash
         byte[] counter = int2ByteArray(i, counter_len);

			try 
			{
				HashState hashstate=HashState.start_hash(HashType.SHA);
				hashstate.do_hash(Z);
				hashstate.do_hash(counter);
				// sharedInfo.length is read here, so it must not be null. Key_Aggreement_Operation
				// substitutes an empty array for null.
				res.append(hashstate.stop_hash(HashPadMode.NOPAD, sharedInfo, 0, sharedInfo.length));
			}
			catch (HashException e) //Rethrow HashException as a RuntimeException
			{
				throw new RuntimeException(e.toString());
			}
	   	}

		// Cuts the concatenated blocks down to keydatalen bytes, e.g. 40 down to 32.
		res.resize(keydatalen);

		return res.toByteArray();
   } //ANSI_X963_KDF


    /**
	 * Function that is an implementation of the ECC CDH primitive
	 * (the EC equivalent of classical Diffie-Hellman scheme
	 * @param privateKey id1's ECC private key with domain parameters
	 * @param publicKey id2's ECC public key with domain parameters
	 * @param keydatalen an integer specifying the length in bytes of the keying
	 * 	data to be generated
	 * @param sharedInfo which consists of bytes shared by all parties
	 * 	to a particular scheme
	 * @return the "keydatalen" bytes byte-string
	 * 	(with bytewise big-endian bit-string-to-byte-string conversion)
	 * 	or null if the result of the EC Diffi-Hellman key agreement operation is the
	 * its infinity point O 
	 *
	 */
	public static byte[] Key_Aggreement_Operation(ECPrivateKey privateKey,
 													  ECPublicKey publicKey,
 													  int keydatalen,
 													  byte[] sharedInfo)
	{
		byte[] sInfo;

		// A null sharedInfo is treated the same as an empty one.
		if (sharedInfo == null)
			sInfo = new byte[0];
		else
			sInfo = sharedInfo;

		// Compute P=privateKey.s*publicKey.W (no cofactor)
    Point P = publicKey.getW().scalarMultiply(privateKey.getS());


		// Callers must handle a null result, which means the product was the point at infinity.
		if (P.isInfinity())
			return null;

        // The shared secret value is the x-coordinate of point P
		byte[] Z = P.xToByteArray();
		// Only the x-coordinate of P feeds the KDF.
		return ECDH.ANSI_X963_KDF(Z, keydatalen, sInfo);
	} // ECCDH primitive


    /**
	 * Function that is an implementation of the ECC CDH primitive
	 * (the EC equivalent of classical Diffie-Hellman scheme
	 * @param privateKey id1's ECC private key with domain parameters
	 * @param publicKey id2's ECC public key with domain parameters
	 * @param keydatalen an integer specifying the length in bytes of the keying
	 * 	data to be generated
	 * @return the "keydatalen" bytes byte-string
	 * 	(with bytewise big-endian bit-string-to-byte-string conversion)
	 *
	 */
	public static byte[] Key_Aggreement_Operation(ECPrivateKey privateKey,
												  ECPublicKey publicKey,
												  int keydatalen)
	{
		// This gives the same result as passing a null or empty sharedInfo.
		return ECDH.Key_Aggreement_Operation(privateKey, publicKey, keydatalen, new byte[0]);

	} // ECCDH primitive

}
