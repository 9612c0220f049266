/*
 * Holds an authority key identifier as a sequence of three optional members, implicitly tagged 0,
 * 1 and 2. Only the key identifier is typed. The issuer and serial number are kept as Any, so
 * their contents pass through without being interpreted here.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class AuthorityKeyIdentifier extends Sequence {

    public OctetString keyIdentifier;
    public Any authorityCertIssuer;
    public Any authorityCertSerialNumber;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        keyIdentifier = (OctetString)v.get(0);
        authorityCertIssuer = (Any)v.get(1);
        authorityCertSerialNumber = (Any)v.get(2);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(keyIdentifier);
        v.add(authorityCertIssuer);
        v.add(authorityCertSerialNumber);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        // The tag numbers match the vector indexes used in setMembers and getMembers.
        template.addImplicitOptionalMember(OctetString.class, 0);
        template.addImplicitOptionalMember(Any.class, 1);
        template.addImplicitOptionalMember(Any.class, 2);
        return template;
    }
}
