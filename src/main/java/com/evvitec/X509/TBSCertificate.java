/*
 * Maps the to-be-signed body of an X.509 certificate between its ten ASN.1 fields and public
 * fields. getTemplate describes the field types, tags and optional or default members in encoding
 * order. setMembers copies decoded values into the fields, and getMembers hands them back for
 * encoding, both by the same positions 0 to 9. The three methods must stay in step: adding or
 * reordering a member means changing all three, or fields get the wrong values and casts fail.
 * getPublicKey reads the key out of subjectPublicKeyInfo.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.PublicKey;
import java.util.Vector;

/**
 * This class represents an X.509 TBSCertificate object.
 * <pre>
    TBSCertificate ::= SEQUENCE {
        version         [0]  EXPLICIT Version DEFAULT v1,
        serialNumber         CertificateSerialNumber,
        signature            AlgorithmIdentifier,
        issuer               Name,
        validity             Validity,
        subject              Name,
        subjectPublicKeyInfo SubjectPublicKeyInfo,
        issuerUniqueID   [1] IMPLICIT UniqueIdentifier OPTIONAL,
        subjectUniqueID  [2] IMPLICIT UniqueIdentifier OPTIONAL,
        extensions       [3] EXPLICIT Extensions OPTIONAL
     }
 * </pre>
 */
public class TBSCertificate extends Sequence {

    // ------------------------------------------------------------------------
    // Data members
    // ------------------------------------------------------------------------
    public ASN1Integer             version;
    public ASN1Integer             serialNumber;
    public AlgorithmIdentifier     signature;
    public Name                    issuer;
    public Validity                validity;
    public Name                    subject;
    public SubjectPublicKeyInfo    subjectPublicKeyInfo;
    public BitString               issuerUniqueID;
    public BitString               subjectUniqueID;
    public Extensions              extensions;

    // ------------------------------------------------------------------------
    // Instantiation methods
    // ------------------------------------------------------------------------
    @Override
    protected void setMembers(Vector decodedMembers) throws ASN1Exception {
        // Index i here is the i-th member added in getTemplate, so version is slot 0 even when the
        // encoding leaves it out and the default applies. A type mismatch at any slot throws
        // ClassCastException.
        this.version             = (ASN1Integer)              decodedMembers.get(0);
        this.serialNumber        = (ASN1Integer)              decodedMembers.get(1);
        this.signature           = (AlgorithmIdentifier)      decodedMembers.get(2);
        this.issuer              = (Name)                     decodedMembers.get(3);
        this.validity            = (Validity)                 decodedMembers.get(4);
        this.subject             = (Name)                     decodedMembers.get(5);
        this.subjectPublicKeyInfo= (SubjectPublicKeyInfo)     decodedMembers.get(6);
        // Slots 7 to 9 belong to the members tagged [1], [2] and [3], which the template marks
        // optional, so callers should not assume these fields are set.
        this.issuerUniqueID      = (BitString)                decodedMembers.get(7);  // optional
        this.subjectUniqueID     = (BitString)                decodedMembers.get(8);  // optional
        this.extensions          = (Extensions)               decodedMembers.get(9);  // optional
    }
    
    /**
     * Returns the fields in template order for encoding; the capacity of 10 matches the member
     * count.
     */
    @Override
    protected Vector getMembers() {
        Vector v = new Vector(10);
        v.add(version);
        v.add(serialNumber);
        v.add(signature);
        v.add(issuer);
        v.add(validity);
        v.add(subject);
        v.add(subjectPublicKeyInfo);
        v.add(issuerUniqueID);  // optional
        v.add(subjectUniqueID); // optional
        v.add(extensions);      // optional
        return v;
    }

    @Override
    public SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        // Version is explicitly tagged [0] with default value 0, which X.509 numbers as v1. Issuer
        // and subject both use Name, so only their position tells them apart.
        t.addDefaultExplicitMember(new ASN1Integer(0), 0);
        t.addMember(ASN1Integer.class);
        t.addMember(AlgorithmIdentifier.class);
        t.addMember(Name.class);
        t.addMember(Validity.class);
        t.addMember(Name.class);
        t.addMember(SubjectPublicKeyInfo.class);
        t.addImplicitOptionalMember(BitString.class, 1);
        t.addImplicitOptionalMember(BitString.class, 2);
        t.addExplicitOptionalMember(Extensions.class, 3);
        return t;
    }
    
    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------
    public PublicKey getPublicKey() throws ASN1Exception {
        // Throws NullPointerException if subjectPublicKeyInfo was never set, such as before
        // decoding.
        return this.subjectPublicKeyInfo.getKey();
    }
}
