/*
 * Turns dotted object identifiers into DER content octets once, during class initialisation,
 * through ObjectIdentifier.toBytes. It also maps hash and cipher identifiers to algorithm names
 * through a lookup keyed by ByteArray. Callers compare an identifier's content octets against
 * these constants and pass one to OID2AlgString to get a name for MessageDigest or Cipher. If a
 * dotted string failed to parse, loading the class would fail with ExceptionInInitializerError, so
 * every constant must be valid.
 */
package com.evvitec.ASN1;

import java.util.HashMap;
import java.util.Map;

import com.evvitec.util.ByteArray;

/**
 * Object identifier constants as DER content octets (no tag or length), and the algorithm
 * names for the identifiers the library decrypts or hashes with.
 */
public final class OIDs {

	private OIDs() {
	}

	/**
	 * Wraps the checked ASN1Exception because static field initialisers cannot throw checked
	 * exceptions.
	 */
	private static byte[] oid(String dotted) {
		try {
			return ObjectIdentifier.toBytes(dotted);
		} catch (ASN1Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static final byte[] characteristic_two_field = oid("1.2.840.10045.1.2");
	public static final byte[] dsaWithSha1 = oid("1.2.840.10040.4.3");
	public static final byte[] id_aa_signingCertificate = oid("1.2.840.113549.1.9.16.2.12");
	public static final byte[] id_at_commonName = oid("2.5.4.3");
	public static final byte[] id_at_countryName = oid("2.5.4.6");
	public static final byte[] id_at_dnQualifier = oid("2.5.4.46");
	public static final byte[] id_at_generationQualifier = oid("2.5.4.44");
	public static final byte[] id_at_givenName = oid("2.5.4.42");
	public static final byte[] id_at_initials = oid("2.5.4.43");
	public static final byte[] id_at_localityName = oid("2.5.4.7");
	public static final byte[] id_at_name = oid("2.5.4.41");
	public static final byte[] id_at_organizationalUnitName = oid("2.5.4.11");
	public static final byte[] id_at_organizationName = oid("2.5.4.10");
	public static final byte[] id_at_postalAddress = oid("2.5.4.16");
	public static final byte[] id_at_pseudonym = oid("2.5.4.65");
	public static final byte[] id_at_serialNumber = oid("2.5.4.5");
	public static final byte[] id_at_stateOrProvinceName = oid("2.5.4.8");
	public static final byte[] id_at_surname = oid("2.5.4.4");
	public static final byte[] id_at_title = oid("2.5.4.12");
	public static final byte[] id_des_ede3_cbc = oid("1.2.840.113549.3.7");
	public static final byte[] id_dsa = oid("1.2.840.10040.4.1");
	public static final byte[] id_ecPublicKey = oid("1.2.840.10045.2.1");
	public static final byte[] id_md5 = oid("1.2.840.113549.2.5");
	public static final byte[] id_nist_sha256 = oid("2.16.840.1.101.3.4.2.1");
	public static final byte[] id_nist_sha384 = oid("2.16.840.1.101.3.4.2.2");
	public static final byte[] id_nist_sha512 = oid("2.16.840.1.101.3.4.2.3");
	public static final byte[] id_oiw_sha1 = oid("1.3.14.3.2.26");
	public static final byte[] id_oiw_sha1withRSAEncryption = oid("1.3.14.3.2.29");
	public static final byte[] id_qt_cps = oid("1.3.6.1.5.5.7.2.1");
	public static final byte[] id_qt_unotice = oid("1.3.6.1.5.5.7.2.2");
	public static final byte[] id_ripemd160 = oid("1.3.36.3.2.1");
	public static final byte[] id_smime_ct_tstinfo = oid("1.2.840.113549.1.9.16.1.4");
	public static final byte[] md5withRSAEncryption = oid("1.2.840.113549.1.1.4");
	public static final byte[] ms_providerName = oid("1.3.6.1.4.1.311.17.1");
	public static final byte[] oiw_des_cbc = oid("1.3.14.3.2.7");
	public static final byte[] pbeWithMD5AndDES_CBC = oid("1.2.840.113549.1.5.3");
	public static final byte[] pbeWithSHAAnd3_KeyTripleDES_CBC = oid("1.2.840.113549.1.12.1.3");
	public static final byte[] pbeWithSHAAnd40BitRC2_CBC = oid("1.2.840.113549.1.12.1.6");
	public static final byte[] pkcs12_certBag = oid("1.2.840.113549.1.12.10.1.3");
	public static final byte[] pkcs12_friendlyName = oid("1.2.840.113549.1.9.20");
	public static final byte[] pkcs12_keyBag = oid("1.2.840.113549.1.12.10.1.1");
	public static final byte[] pkcs12_localKeyId = oid("1.2.840.113549.1.9.21");
	public static final byte[] pkcs12_PKCS8ShroudedKeyBag = oid("1.2.840.113549.1.12.10.1.2");
	public static final byte[] pkcs12_x509Certificate = oid("1.2.840.113549.1.9.22.1");
	public static final byte[] pkcs7_data = oid("1.2.840.113549.1.7.1");
	public static final byte[] pkcs7_encryptedData = oid("1.2.840.113549.1.7.6");
	public static final byte[] pkcs7_envelopedData = oid("1.2.840.113549.1.7.3");
	public static final byte[] pkcs7_signedData = oid("1.2.840.113549.1.7.2");
	public static final byte[] pkcs9_contentType = oid("1.2.840.113549.1.9.3");
	public static final byte[] pkcs9_emailAddress = oid("1.2.840.113549.1.9.1");
	public static final byte[] pkcs9_messageDigest = oid("1.2.840.113549.1.9.4");
	public static final byte[] pp_basis = oid("1.2.840.10045.1.2.3.3");
	public static final byte[] prime_field = oid("1.2.840.10045.1.1");
	public static final byte[] RFC2560_ocspNonce = oid("1.3.6.1.5.5.7.48.1.2");
	public static final byte[] rsaEncryption = oid("1.2.840.113549.1.1.1");
	public static final byte[] sha1withRSAEncryption = oid("1.2.840.113549.1.1.5");
	public static final byte[] sha256withRSAEncryption = oid("1.2.840.113549.1.1.11");
	public static final byte[] tp_basis = oid("1.2.840.10045.1.2.3.2");
	public static final byte[] tst_signingTime = oid("1.2.840.113549.1.9.5");

	/**
	 * Must stay after the constants: static initialisers run in text order, so the block below
	 * would otherwise read arrays that are still null.
	 */
	private static final Map<ByteArray, String> ALG_NAMES = new HashMap<ByteArray, String>();
	static {
		// Arrays use identity equality, so a raw byte[] key would match only the same array
		// instance. The lookup in OID2AlgString relies on ByteArray comparing contents instead.
		ALG_NAMES.put(new ByteArray(id_oiw_sha1), "SHA1");
		ALG_NAMES.put(new ByteArray(id_md5), "MD5");
		ALG_NAMES.put(new ByteArray(id_ripemd160), "RIPEMD160");
		ALG_NAMES.put(new ByteArray(id_nist_sha256), "SHA256");
		ALG_NAMES.put(new ByteArray(id_nist_sha384), "SHA384");
		ALG_NAMES.put(new ByteArray(id_nist_sha512), "SHA512");
		// a JCA transformation, given to Cipher.getInstance as it is
		ALG_NAMES.put(new ByteArray(rsaEncryption), "RSA/ECB/PKCS1Padding");
		// "/PKCS5Padding" is appended by the caller
		ALG_NAMES.put(new ByteArray(oiw_des_cbc), "DES/CBC");
		// Same form as the DES entry: algorithm and mode only, with no padding.
		ALG_NAMES.put(new ByteArray(id_des_ede3_cbc), "DESede/CBC");
	}

	/**
	 * Returns the algorithm name for a hash or cipher identifier, for example "SHA256" or
	 * "DESede/CBC".
	 * 
	 * @throws ASN1Exception
	 *             if the identifier has no known name
	 */
	public static String OID2AlgString(byte[] oid) throws ASN1Exception {
		// The argument is wrapped the same way as the keys. Identifiers not in the table throw
		// instead of returning null, including the signature and PBE identifiers. Example:
		// id_nist_sha256 gives "SHA256", while sha256withRSAEncryption throws.
		String name = ALG_NAMES.get(new ByteArray(oid));
		if (name == null)
			throw new ASN1Exception("No algorithm known for oid " + ObjectIdentifier.toString(oid));
		return name;
	}
}
