/*
 * Models a signed certificate list as an ASN.1 SEQUENCE of the to-be-signed list, its signature
 * algorithm and the signature bits. getTemplate tells the base class which types to decode and in
 * what order, setMembers receives the decoded values by index in that same order, and getMembers
 * returns them in that order for encoding. Verify checks the signature against the issuer's key.
 */
package com.evvitec.CRL;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.TBSCertList;
import com.evvitec.crypto.rsa.Pkcs1v1;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

public class CertificateList extends Sequence
{

    public TBSCertList tbsCertList;
    public AlgorithmIdentifier signatureAlgorithm;
    public BitString signature;

    protected Vector getMembers()
    {
        Vector v = new Vector(3);
        v.add(tbsCertList);
        v.add(signatureAlgorithm);
        v.add(signature);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(TBSCertList.class);
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(BitString.class);
        return template;
    }

    protected void setMembers(Vector v) throws ASN1Exception
    {
        tbsCertList = (TBSCertList) v.get(0);
        signatureAlgorithm = (AlgorithmIdentifier) v.get(1);
        signature = (BitString) v.get(2);
    }

    /**
     * Only SHA-1 with RSA is accepted, and any other algorithm throws instead of returning false.
     * The key is cast to RSAPublicKey, so a non-RSA key causes a ClassCastException. The signed
     * bytes are produced by re-encoding tbsCertList, so the result depends on that encoding
     * matching what the issuer signed.
     */
    public boolean Verify(PublicKey issuerPublicKey) throws ASN1Exception
    {
        if (!signatureAlgorithm.algorithm.equals(OIDs.sha1withRSAEncryption))
            throw new ASN1Exception("Unknown signature algorithm used to sign certificate: " + signatureAlgorithm.algorithm.toString());
        else
            return Pkcs1v1.verify((RSAPublicKey) issuerPublicKey, tbsCertList.encode(), signature.value, "sha");
    }
}
