/*
 * Holds the parameters field of an algorithm identifier, choosing the parameter type from the
 * algorithm OID through a lookup table. AlgorithmIdentifier links it to its OID member and later
 * casts its value according to the same table.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Null;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.PKCS12.PKCS12PbeParams;
import com.evvitec.PKCS5.PBEParameter;

/**
 * 
 * A class containing the known algorithm parameters
 *
 */
 public class AlgorithmIdentifierParameters extends AnyDefinedBy {

	public AlgorithmIdentifierParameters() {
		super();
	}

	/**
	 * Wraps an already built parameter value, as AlgorithmIdentifier does when setting an
	 * algorithm.
	 */
	public AlgorithmIdentifierParameters(ASN1Object obj) {
		super(obj);
	}

	@Override
	protected AnyDefinedByTemplate getTemplate() {
		// Each OID maps to the class its parameters decode into. The casts in
		// AlgorithmIdentifier.decrypt and toAlgParams rely on these entries, so changing an entry
		// means changing those casts too.
		AnyDefinedByTemplate template = new AnyDefinedByTemplate();
		template.addMember(ASN1Null.class, OIDs.rsaEncryption);
		template.addMember(ASN1Null.class, OIDs.sha1withRSAEncryption);
		template.addMember(ASN1Null.class, OIDs.sha256withRSAEncryption);
		template.addMember(ASN1Null.class, OIDs.md5withRSAEncryption);
		template.addMember(ASN1Null.class, OIDs.id_oiw_sha1withRSAEncryption);
		template.addMember(ASN1Null.class, OIDs.id_oiw_sha1);
		template.addMember(ASN1Null.class, OIDs.id_nist_sha256);
		template.addMember(ASN1Null.class, OIDs.id_nist_sha384);
		template.addMember(ASN1Null.class, OIDs.id_nist_sha512);
		template.addMember(ASN1Null.class, OIDs.id_md5);
		template.addMember(ASN1Null.class, OIDs.id_ripemd160);
		template.addMember(DSSParms.class, OIDs.id_dsa);
		template.addMember(ASN1Null.class, OIDs.dsaWithSha1);
		template.addMember(PKCS12PbeParams.class, OIDs.pbeWithSHAAnd3_KeyTripleDES_CBC);
		template.addMember(PKCS12PbeParams.class, OIDs.pbeWithSHAAnd40BitRC2_CBC);
		template.addMember(PBEParameter.class, OIDs.pbeWithMD5AndDES_CBC);
		template.addMember(OctetString.class, OIDs.oiw_des_cbc);
		template.addMember(OctetString.class, OIDs.id_des_ede3_cbc);
		template.setMapUnsupportedToAny(true);
		return template;
	}

}
