/*
 * Holds a certificate's validity window as two Time values, notBefore then notAfter. The template
 * lists two required Time members, and setMembers and getMembers map slot 0 to notBefore and slot
 * 1 to notAfter. Since both members share a type, position alone decides which bound is which.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * This class represents the X.509/DER Validity element.
 * <pre>
 * Validity ::= SEQUENCE {
 *      notBefore      Time,
 *      notAfter       Time  }
 * </pre>
 *
 */

public class Validity extends Sequence {

    // ------------------------------------------------------------------------
    // Data members
    // ------------------------------------------------------------------------
    public Time notBefore;
    public Time notAfter;
    // ---------------------------------------------------------------------------------------------------------------------
    // Construction methods
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void setMembers(Vector decodedMembers) throws ASN1Exception{
        // Swapping these two assignments would still decode without error but would reverse the
        // window, because both slots hold Time.
        this.notBefore= (Time) decodedMembers.get(0);
        this.notAfter = (Time) decodedMembers.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(notBefore);
        v.add(notAfter);
        return v;
    }

    @Override
    public SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(Time.class);
        t.addMember(Time.class);
        return t;
    }
}
