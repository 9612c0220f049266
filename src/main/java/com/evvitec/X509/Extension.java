package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * Holds one certificate extension as a sequence: the OID naming the extension, a critical flag
 * declared with default false, and the extension's encoded body carried as an octet string. The
 * three fields are read and written at indexes 0 to 2, in template order.
 */
public class Extension extends Sequence {

    public ObjectIdentifier extnId;
    public ASN1Boolean critical;
    public OctetString extnValue;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        extnId = (ObjectIdentifier)v.get(0);
        critical = (ASN1Boolean)v.get(1);
        // extnValue holds the extension's inner encoding as bytes. Which structure those bytes
        // contain is decided by extnId, not by this class.
        extnValue = (OctetString)v.get(2);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(extnId);
        v.add(critical);
        v.add(extnValue);
        return v;
    }

    @Override
    public SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        template.addDefaultMember(new ASN1Boolean(false)); // default false
        template.addMember(OctetString.class);
        return template;
    }
}
