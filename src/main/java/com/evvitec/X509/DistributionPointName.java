/*
 * A CHOICE between a full name given as GeneralNames, implicitly tagged 0, and a name relative to
 * the CRL issuer given as a RelativeDistinguishedName, implicitly tagged 1. DistributionPoint
 * places it under its own explicit tag 0.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;

import java.util.Vector;

public class DistributionPointName extends Choice {

    public GeneralNames fullName;
    public RelativeDistinguishedName nameRelativeToCRLIssuer;

    @Override
    protected Vector getMembers() throws ASN1Exception {
        Vector v = new Vector(2);
        v.add(fullName);
        v.add(nameRelativeToCRLIssuer);
        return v;
    }

    @Override
    protected ChoiceTemplate getTemplate() throws ASN1Exception {
        ChoiceTemplate template = new ChoiceTemplate();
        // The implicit tags replace each alternative's own tag, so the tag number alone tells the
        // two alternatives apart.
        template.addImplicitMember(GeneralNames.class, 0);
        template.addImplicitMember(RelativeDistinguishedName.class, 1);
        return template;
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        fullName = (GeneralNames) v.get(0);
        nameRelativeToCRLIssuer = (RelativeDistinguishedName) v.get(1);
    }

}
