/*
 * Models the X.509 Time CHOICE, which carries a date either as UTCTime or as GeneralizedTime.
 * getTemplate lists the two alternatives. setMembers and getMembers move them between a two-slot
 * vector and the fields in the same order, with utcTime at 0 and generalTime at 1. As an ASN.1
 * CHOICE holds one alternative per value, readers should check which field holds the date.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.UTCTime;

import java.util.Vector;

/**
 * The Time class represents the ASN.1/DER X.509 Time element.<br>
 * Its structure in ASN.1 is:<br>
 * <pre>
 * Time ::= CHOICE {
 *     utcTime        UTCTime,
 *     generalTime    GeneralizedTime 
 * }
 * </pre>
 */
public class Time extends Choice {

    // ------------------------------------------------------------------------
    // Data members
    // ------------------------------------------------------------------------
    public UTCTime         utcTime;
    public GeneralizedTime generalTime;

    // ------------------------------------------------------------------------
    // Construction methods
    // ------------------------------------------------------------------------
    @Override
    protected void setMembers(Vector decodedMembers) throws ASN1Exception{
        this.utcTime     = (UTCTime)         decodedMembers.get(0);
        this.generalTime = (GeneralizedTime) decodedMembers.get(1);
    }

    @Override
    protected Vector getMembers() throws ASN1Exception{
        Vector v = new Vector(2);
        v.add(utcTime);
        v.add(generalTime);
        return v;
    }

    @Override
    public ChoiceTemplate getTemplate() throws ASN1Exception {
        ChoiceTemplate t = new ChoiceTemplate();
        // This order fixes which vector slot each field maps to in setMembers and getMembers.
        t.addMember(UTCTime.class);
        t.addMember(GeneralizedTime.class);
        return t;
    }
}
