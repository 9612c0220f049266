/*
 * Pairs a hash algorithm identifier with the hash of the data being time-stamped, as a two-member
 * ASN.1 sequence in which both members are required.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class MessageImprint extends Sequence {
    public AlgorithmIdentifier hashAlgorithm;
    public OctetString hashedMessage;

    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(hashAlgorithm);
        v.add(hashedMessage);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(AlgorithmIdentifier.class);
        t.addMember(OctetString.class);
        return t;
    }

    /**
     * Index 0 must be the algorithm and index 1 the octet string, as in getTemplate; a different
     * order would fail these casts.
     */
    protected void setMembers(Vector v) throws ASN1Exception {
        hashAlgorithm = (AlgorithmIdentifier) v.get(0);
        hashedMessage = (OctetString) v.get(1);
    }
}
