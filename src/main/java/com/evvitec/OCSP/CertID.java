/*
 * Identifies one certificate for an OCSP query by a hash algorithm, hashes of the issuer's name
 * and key, and the certificate's serial number, in that SEQUENCE order. setFromCertificates builds
 * these values from a certificate. setMembers and getMembers exchange them with the decoder and
 * encoder by index.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashMech;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class CertID extends Sequence
{
    public AlgorithmIdentifier hashAlgorithm;
    public OctetString issuerNameHash;
    public OctetString issuerKeyHash;
    public ASN1Integer serialNumber;

    /**
     * Fills all four fields. The issuer name is taken from the certificate's own issuer field,
     * DER-encoded, and hashed with hashAlg without padding. The issuer key hash is stored as
     * supplied, with no hashing here. The serial number object is the certificate's own instance,
     * shared by reference, not copied.
     */
    public void setFromCertificates(X509Certificate X509Cert, HashType hashAlg, byte[] issKeyHash) throws ASN1Exception, HashException
    {
        byte[] issuerName = X509Cert.tbsCertificate.issuer.encode();
        hashAlgorithm = new AlgorithmIdentifier();
        // The identifier is set from hashAlg's string form, so that form must be something
        // setAlgorithm accepts.
        hashAlgorithm.setAlgorithm(hashAlg.toString());
        issuerNameHash = new OctetString(HashMech.hash_mes(hashAlg, HashPadMode.NOPAD, issuerName, issuerName.length));
        issuerKeyHash = new  OctetString(issKeyHash);
        serialNumber = X509Cert.tbsCertificate.serialNumber;
    }


    protected void setMembers(Vector v) throws ASN1Exception
    {
        hashAlgorithm = (AlgorithmIdentifier) v.get(0);
        issuerNameHash = (OctetString) v.get(1);
        issuerKeyHash = (OctetString) v.get(2);
        serialNumber = (ASN1Integer) v.get(3);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(4);
        v.add(hashAlgorithm);
        v.add(issuerNameHash);
        v.add(issuerKeyHash);
        v.add(serialNumber);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(OctetString.class);
        template.addMember(OctetString.class);
        template.addMember(ASN1Integer.class);
        return template;
    }

}
