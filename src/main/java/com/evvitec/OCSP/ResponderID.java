/*
 * Models a CHOICE that names the responder either by a Name under explicit tag 1 or by an OCTET
 * STRING key identifier under explicit tag 2. Only one alternative is present in an encoding, and
 * the field order matches the template order.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.OctetString;
import com.evvitec.X509.Name;

import java.util.Vector;

public class ResponderID extends Choice   // byName, byKey
{

    public Name byName;
    public OctetString byKey;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        byName = (Name) v.get(0);
        byKey = (OctetString) v.get(1);
    }

    protected Vector getMembers() throws ASN1Exception
    {
        Vector v = new Vector(2);
        v.add(byName);
        v.add(byKey);
        return v;
    }

    protected ChoiceTemplate getTemplate() throws ASN1Exception
    {
        ChoiceTemplate template = new ChoiceTemplate();
        // The tags are 1 and 2, not 0 and 1, so they must not be renumbered to follow the field
        // positions.
        template.addExplicitMember(Name.class, 1);
        template.addExplicitMember(OctetString.class, 2);
        return template;
    }
}
