/*
 * Models a signed OCSP response body as a SEQUENCE of the response data, the signature algorithm,
 * the signature bits and an optional certificate list. Decoding follows the template order into
 * setMembers, and getMembers returns the same order for encoding. checkSignature verifies the
 * signature over the re-encoded response data.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.crypto.rsa.Pkcs1v1;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.security.RSAPublicKey;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;

public class BasicOCSPResponse extends Sequence
{
    public ResponseData tbsResponseData;
    public AlgorithmIdentifier signatureAlgorithm;
    public BitString signature;
    public SOCertificate certs;

    /**
     * Throws NoSuchAlgorithmException for any algorithm other than SHA-1 with RSA. Otherwise it
     * re-encodes tbsResponseData and returns whether signature.value verifies against those bytes
     * with verifyKey.
     */
    public boolean checkSignature(RSAPublicKey verifyKey) throws ASN1Exception, NoSuchAlgorithmException
    {
        if (!signatureAlgorithm.algorithm.equals(OIDs.sha1withRSAEncryption))
            throw new NoSuchAlgorithmException("OCSPResponse signed by use of unsupported algorithm");

        byte[] tbs = tbsResponseData.encode();
        return Pkcs1v1.verify(verifyKey, tbs, signature.value, "sha");
    }

    protected void setMembers(Vector v) throws ASN1Exception
    {
        tbsResponseData = (ResponseData) v.get(0);
        signatureAlgorithm = (AlgorithmIdentifier) v.get(1);
        signature = (BitString) v.get(2);
        // Index 3 is the optional certificate list, which uses explicit tag 0 in the template.
        certs = (SOCertificate) v.get(3);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(4);
        v.add(tbsResponseData);
        v.add(signatureAlgorithm);
        v.add(signature);
        v.add(certs);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ResponseData.class);
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(BitString.class);
        template.addExplicitOptionalMember(SOCertificate.class, 0);
        return template;
    }

}
