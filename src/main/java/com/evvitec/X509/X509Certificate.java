/*
 * Represents a whole X.509 certificate: the signed body, the algorithm used to sign it and the
 * signature bits. Decoding fills the three fields through setMembers in template order, and
 * getMembers returns them in the same order for encoding. getPublicKey reaches into the body for
 * the subject key. Verify checks the signature with an issuer's key by re-encoding tbsCertificate
 * and handing it to Pkcs1v1, along with a digest name chosen from the algorithm identifier.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.crypto.rsa.Pkcs1v1;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * <pre>
 * Certificate ::= SEQUENCE {
 *     tbsCertificate       TBSCertificate,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING  }
 * </pre>
 */
public class X509Certificate extends Sequence {

    // -------------------------------------------------------------------------------------------------------------------
    // Data members
    // -------------------------------------------------------------------------------------------------------------------
    public TBSCertificate       tbsCertificate;
    public AlgorithmIdentifier  signatureAlgorithm;
    public BitString            signatureValue;

    // ---------------------------------------------------------------------------------------------------------------------
    // Construction methods
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void setMembers(Vector decodedMembers) throws ASN1Exception {
        this.tbsCertificate     = (TBSCertificate)          decodedMembers.get(0);
        this.signatureAlgorithm = (AlgorithmIdentifier)     decodedMembers.get(1);
        this.signatureValue     = (BitString)               decodedMembers.get(2);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(tbsCertificate);
        v.add(signatureAlgorithm);
        v.add(signatureValue);
        return v;
    }

    @Override
    public SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(TBSCertificate.class);
        t.addMember(AlgorithmIdentifier.class);
        t.addMember(BitString.class);
        return t;
    }

    public PublicKey getPublicKey() throws ASN1Exception {
        return this.tbsCertificate.getPublicKey();
    }
    
    /**
     * Returns the verdict of Pkcs1v1.verify over the re-encoded body. Only the SHA-1 with RSA and
     * SHA-256 with RSA identifiers pass the check below; any other throws ASN1Exception. The key
     * is cast to RSAPublicKey, so a non-RSA key fails with ClassCastException.
     */
    public boolean Verify(PublicKey issuerPublicKey) throws ASN1Exception {
        // make sure it's an algorithm we know how to handle
        if (!this.signatureAlgorithm.algorithm.equals(OIDs.sha1withRSAEncryption)   &&
            !this.signatureAlgorithm.algorithm.equals(OIDs.sha256withRSAEncryption)) {
            throw new ASN1Exception("Unknown signature algorithm used to sign certificate: "+this.signatureAlgorithm.algorithm.toString());
        }
        // After the check above, anything that is not SHA-1 with RSA must be SHA-256 with RSA, so
        // the fallback to "sha256" is exact.
        String digest = this.signatureAlgorithm.algorithm.equals(OIDs.sha1withRSAEncryption) ? "sha" : "sha256";
        return Pkcs1v1.verify((RSAPublicKey)issuerPublicKey, tbsCertificate.encode(), this.signatureValue.value, digest);
    }
}
