/*
 * Models an ASN.1 algorithm identifier: an object identifier plus a parameters field whose type
 * depends on that identifier. It also converts between that form and JCE use. Decoding fills
 * algorithm and parameters through setMembers in template order, and encoding reads them back
 * through getMembers. The factory methods and setters map algorithm names to identifiers with NULL
 * or IV parameters. Hash, toAlgParams and decrypt go the other way, reading the identifier to pick
 * a digest, an IV spec or a password-based cipher. All of these reading methods dereference both
 * fields, so both must be set first.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Null;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;
import com.evvitec.PKCS12.PBKDFsha;
import com.evvitec.PKCS12.PKCS12PbeParams;
import com.evvitec.PKCS5.PBEParameter;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashMech;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each AlgorithmIdentifier is associated with parameters such as IV or modulus.
 */
public class AlgorithmIdentifier extends Sequence {
	
	/**
	 * Member 0 of the sequence; its value also selects how parameters is decoded.
	 */
	public ObjectIdentifier algorithm;
	/**
	 * Its value holds a NULL, an IV octet string, or PBE parameters, depending on algorithm;
	 * toAlgParams and decrypt cast it on that basis.
	 */
	public AlgorithmIdentifierParameters parameters;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		// Members arrive in template order: the identifier first, then the parameters.
		int i=0;
		algorithm = (ObjectIdentifier)v.get(i++);
		parameters = (AlgorithmIdentifierParameters)v.get(i++);		
	}

	@Override
	protected Vector getMembers() {
		// Must keep the same order as setMembers and the template, or encoding and decoding would
		// disagree.
		Vector v = new Vector(2);
		v.add(algorithm);
		v.add(parameters);
		return v;
	}

    @Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		// The second member's type is not fixed. setAnyDefinedBy(0) ties it to member 0, the
		// algorithm identifier, and the AlgorithmIdentifierParameters table maps that identifier
		// to a parameter class.
		SequenceTemplateMember m = new SequenceTemplateMember(AlgorithmIdentifierParameters.class,true);
		m.setAnyDefinedBy(0);
		template.addMember(m);
		return template;
	}

	/**
	 * Matches the name that OIDs.OID2AlgString returns against six hash names and digests the
	 * whole message with no padding. The checks are separate ifs, but the names differ, so at most
	 * one of them sets hmode.
	 */
	public byte[] Hash(byte[] message) throws NoSuchAlgorithmException, ASN1Exception, HashException {
		String algorithmtype = OIDs.OID2AlgString(algorithm.value);
        HashType hmode = null;
        if ("SHA1".equals(algorithmtype)) {
			hmode = HashType.SHA;
		}
        if ("MD5".equals(algorithmtype)) {
			hmode = HashType.MD5;
		}
        if ("RIPEMD160".equals(algorithmtype)) {
			hmode = HashType.RIPEMD160;
		}
        if ("SHA256".equals(algorithmtype)) {
			hmode = HashType.SHA256;
		}
        if ("SHA384".equals(algorithmtype)) {
			hmode = HashType.SHA384;
		}
        if ("SHA512".equals(algorithmtype)) {
			hmode = HashType.SHA512;
		}
		return HashMech.hash_mes(hmode,HashPadMode.NOPAD, message, message.length);
	}
	
    public String toAlgString() throws ASN1Exception {
    	return OIDs.OID2AlgString(algorithm.value);
    }
    
	/**
	 * Accepts exactly the names listed in setAlgorithm(String).
	 */
	public static AlgorithmIdentifier makeAlgorithm(String alg) throws ASN1Exception {
		AlgorithmIdentifier res = new AlgorithmIdentifier();
		res.setAlgorithm(alg);
		return res;
	}
	
	/**
	 * Take the values from Cipher
	 */
	public static AlgorithmIdentifier makeAlgorithm(Cipher alg) throws ASN1Exception, InvalidParameterSpecException {
		// The cipher should already be initialised so that getParameters carries its IV. Only
		// DES/CBC/PKCS5Padding uses those parameters; other cipher names go to the plain name
		// table and throw ASN1Exception unless they match one of its RSA or hash names.
		AlgorithmIdentifier res = new AlgorithmIdentifier();
		res.setAlgorithm(alg.getAlgorithm(),alg.getParameters());
		return res;
	}
	
	
    /**
     * Wraps the raw OID and parameter object as given, without checking that the parameter type
     * matches the entry for that OID in AlgorithmIdentifierParameters.
     */
    public static AlgorithmIdentifier makeAlgorithm(byte[] oid,ASN1Object parameters) throws ASN1Exception {
    	AlgorithmIdentifier res = new AlgorithmIdentifier();
    	res.algorithm = new ObjectIdentifier(oid);
    	res.parameters = new AlgorithmIdentifierParameters(parameters);
    	return res;
    }

    /**
     * Maps a JCA-style name to an OID, always with an ASN.1 NULL parameter. SHA is accepted as an
     * alias of SHA1, and any other name, null included, throws ASN1Exception. The exception is
     * thrown before either field is assigned, so a failed call leaves the previous values in
     * place.
     */
    public void setAlgorithm(String alg) throws ASN1Exception {
 		if ("RSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.rsaEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
 		else if ("SHA1withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.sha1withRSAEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
 		else if ("SHA256withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.sha256withRSAEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
 		}
 		else if ("MD5withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.md5withRSAEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
 		else if ("SHA1".equals(alg) || "SHA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_oiw_sha1);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
 		}
		else if ("SHA256".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_nist_sha256);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("SHA384".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_nist_sha384);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("SHA512".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_nist_sha512);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("MD5".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_md5);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
 		else if ("RIPEMD160".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_ripemd160);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else throw new ASN1Exception("Unknown alg "+alg);
	}

    /**
     * use algorithm parameters to encode the required params
     */
    public void setAlgorithm(String alg,AlgorithmParameters algParameters) throws ASN1Exception, InvalidParameterSpecException {
		// Only DES in CBC mode carries a real parameter. The IV taken from algParameters is stored
		// as an octet string, which toAlgParams later reads back. Every other name falls through
		// to the NULL-parameter table.
		if ("DES/CBC/PKCS5Padding".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.oiw_des_cbc);
			IvParameterSpec iv = algParameters.getParameterSpec(IvParameterSpec.class);
			parameters = new AlgorithmIdentifierParameters(new OctetString(iv.getIV()));
			
		}
		else setAlgorithm(alg);
		
	}
    
    
	public static AlgorithmIdentifier makeSignatureAlgorithm(String alg) throws ASN1Exception {
		AlgorithmIdentifier res = new AlgorithmIdentifier();
		res.setSignatureAlgorithm(alg);
		return res;
	}

    /**
     * Every accepted name, in either its slash or its with spelling, yields rsaEncryption with
     * NULL parameters, so the hash is not recorded here. To keep the hash, pair this with
     * setDigestAlgorithm on the same name.
     */
    public void setSignatureAlgorithm(String alg) throws ASN1Exception {
		if ("SHA1/RSA".equals(alg)
			||"SHA1withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.rsaEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("SHA256/RSA".equals(alg)
			|| "SHA256withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.rsaEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("MD5/RSA".equals(alg)
				||"MD5withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.rsaEncryption);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else throw new ASN1Exception("Unknown alg "+alg);
	}

	public static AlgorithmIdentifier makeDigestAlgorithm(String alg) throws ASN1Exception {
		AlgorithmIdentifier res = new AlgorithmIdentifier();
		res.setDigestAlgorithm(alg);
		return res;
	}
    /**
     * Takes the same names as setSignatureAlgorithm but keeps only the hash part. For example,
     * SHA256withRSA gives id_nist_sha256 with NULL parameters.
     */
    public void setDigestAlgorithm(String alg) throws ASN1Exception {
		if ("SHA1/RSA".equals(alg)||"SHA1withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_oiw_sha1);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("SHA256/RSA".equals(alg)||"SHA256withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_nist_sha256);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else if ("MD5/RSA".equals(alg)||"MD5withRSA".equals(alg)) {
			algorithm = new ObjectIdentifier(OIDs.id_md5);
			parameters = new AlgorithmIdentifierParameters(new ASN1Null());
		}
		else throw new ASN1Exception("Unknown alg "+alg);
	}

    /**
     * For DES-CBC and DES-EDE3-CBC the parameter is the IV as an octet string, returned as an
     * IvParameterSpec. Any other algorithm returns null, which callers must handle.
     */
    public AlgorithmParameterSpec toAlgParams() {
    	
    	if (algorithm.equals(OIDs.oiw_des_cbc)
    		||algorithm.equals(OIDs.id_des_ede3_cbc)) {
    		OctetString iv = (OctetString)parameters.value;
    		return new IvParameterSpec(iv.value);
    	}
    	return null;
    }
    
    /**
     * Decrypts data with the password-based scheme chosen by the identifier. The three recognised
     * OIDs fill keyspec, alg and algspec. Any other OID leaves secretKeyFactory null, so
     * ASN1Exception is thrown before any crypto runs.
     */
    public byte[] decrypt(String password,byte[] data) throws ASN1Exception, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException {
    	KeySpec keyspec = null;
    	SecretKeyFactory secretKeyFactory = null;
    	String alg = null;
    	AlgorithmParameterSpec algspec=null;
    	if (algorithm.equals(OIDs.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
			PKCS12PbeParams params = (PKCS12PbeParams)parameters.value;
			// The PBE factory is requested last. If the provider has none, the catch overwrites
			// the keyspec, alg and algspec already set here with its fallback values.
			try {
				keyspec = new PBEKeySpec(password.toCharArray(),params.salt.value,params.iterations.getInteger());
				alg = "PBEWithSHA1AndDESede";
				algspec = new PBEParameterSpec(params.salt.value, params.iterations.getInteger());
				secretKeyFactory = SecretKeyFactory.getInstance("PBE");
			}
			catch (NoSuchAlgorithmException x) {
				// The fallback derives key and IV directly through PBKDFsha, with purpose value 1
				// for the key and 2 for the IV. It produces 24 key bytes for three-key DESede and
				// 8 IV bytes for its 64-bit block.
				byte[] keyvalue = PBKDFsha.PBKDF(password,params.salt.value,1,params.iterations.getInteger(),24);
				byte[] iv = PBKDFsha.PBKDF(password,params.salt.value,2,params.iterations.getInteger(),8);
				keyspec = new DESedeKeySpec(keyvalue);
				alg = "DESede/CBC/PKCS5Padding";
				algspec = new IvParameterSpec(iv);
				secretKeyFactory = SecretKeyFactory.getInstance("DESede");				
			}
    	}
    	else if (algorithm.equals(OIDs.pbeWithSHAAnd40BitRC2_CBC)) {
			PKCS12PbeParams params = (PKCS12PbeParams)parameters.value;
			try {
				keyspec = new PBEKeySpec(password.toCharArray(),params.salt.value,params.iterations.getInteger());
				alg = "PBEWithSHA1AndRC2_40";
				algspec = new PBEParameterSpec(params.salt.value, params.iterations.getInteger());
				secretKeyFactory = SecretKeyFactory.getInstance("PBE");
			}
			catch (NoSuchAlgorithmException x) {
				// Five key bytes give the 40-bit key: RC2ParameterSpec gets 5*8 = 40 effective
				// bits along with the 8-byte IV.
				byte[] keyvalue = PBKDFsha.PBKDF(password,params.salt.value,1,params.iterations.getInteger(),5);
				byte[] iv = PBKDFsha.PBKDF(password,params.salt.value,2,params.iterations.getInteger(),8);
				keyspec = new SecretKeySpec(keyvalue,"RC2");
				alg = "RC2/CBC/PKCS5Padding";
				algspec = new RC2ParameterSpec(keyvalue.length*8,iv);
				secretKeyFactory = SecretKeyFactory.getInstance("RC2");			
			}
		}
    	else if (algorithm.equals(OIDs.pbeWithMD5AndDES_CBC)) {
			// There is no fallback here: if no provider offers PBEWithMD5AndDES, the
			// NoSuchAlgorithmException reaches the caller.
			PBEParameter params = (PBEParameter)parameters.value;
			keyspec = new PBEKeySpec(password.toCharArray(),params.salt.value,params.iterations.getInteger());
			alg = "PBEWithMD5AndDES";
			algspec = new PBEParameterSpec(params.salt.value, params.iterations.getInteger());
			secretKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			
    	}
    	if (secretKeyFactory==null) throw new ASN1Exception("Unknown algorithm");
    	
		Key key = secretKeyFactory.generateSecret(keyspec);
		// The cipher is taken from the factory's provider so that it can use the key that factory
		// generated. Each branch above sets key spec, cipher name and parameter spec as a matching
		// set.
		Cipher cipher = Cipher.getInstance(alg,secretKeyFactory.getProvider());
		cipher.init(Cipher.DECRYPT_MODE, key, algspec);
    	return cipher.doFinal(data);
    }

}
