/*
 * Models an ASN.1 SEQUENCE in which every member is context-tagged and either optional or
 * defaulted, so any of the six may be missing from the encoding. The template fixes the tags and
 * the order. setMembers and getMembers must use the same order, because values are matched by
 * index.
 */
package com.evvitec.CRL;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.DistributionPointName;

import java.util.Vector;

public class IssuingDistributionPoint extends Sequence
{

    public DistributionPointName distributionPoint;
    public ASN1Boolean onlyContainsUserCerts;
    public ASN1Boolean onlyContainsCACerts;
    public BitString onlySomeReasons;
    public ASN1Boolean indirectCRL;
    public ASN1Boolean onlyContainsAttributeCerts;


    /**
     * Indices 0 to 5 follow the template order exactly, and the tags are 0 to 5 in the same order.
     */
    protected void setMembers(Vector v) throws ASN1Exception
    {
        distributionPoint = (DistributionPointName) v.get(0);
        onlyContainsUserCerts = (ASN1Boolean) v.get(1);
        onlyContainsCACerts = (ASN1Boolean) v.get(2);
        onlySomeReasons = (BitString) v.get(3);
        indirectCRL = (ASN1Boolean) v.get(4);
        onlyContainsAttributeCerts = (ASN1Boolean) v.get(5);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(3);
        v.add(distributionPoint);
        v.add(onlyContainsUserCerts);
        v.add(onlyContainsCACerts);
        v.add(onlySomeReasons);
        v.add(indirectCRL);
        v.add(onlyContainsAttributeCerts);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        // The distribution point name is wrapped explicitly under tag 0 because it is itself a
        // CHOICE, and the reason bits under tag 3 are implicit. Both are optional.
        template.addExplicitOptionalMember(DistributionPointName.class, 0);
        // The four booleans at tags 1, 2, 4 and 5 are implicit and default to false.
        template.addDefaultImplicitMember(new ASN1Boolean(false), 1);
        template.addDefaultImplicitMember(new ASN1Boolean(false), 2);
        template.addImplicitOptionalMember(BitString.class, 3);
        template.addDefaultImplicitMember(new ASN1Boolean(false), 4);
        template.addDefaultImplicitMember(new ASN1Boolean(false), 5);
        return template;
    }


}
