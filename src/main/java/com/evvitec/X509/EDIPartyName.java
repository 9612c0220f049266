/*
 * Holds an EDI party name as a sequence of two explicitly tagged DirectoryStrings: an optional
 * name assigner and a required party name. The fields are package-private and are filled by
 * decoding through setMembers.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class EDIPartyName extends Sequence {

    // [0] EXPLICIT OPTIONAL
    DirectoryString nameAssigner;

    // [1] EXPLICIT
    DirectoryString partyname;

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(nameAssigner);
        v.add(partyname);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        template.addExplicitOptionalMember(DirectoryString.class, 0);
        // Explicit tagging wraps each DirectoryString CHOICE, keeping its inner string tag, so the
        // chosen string type survives encoding.
        template.addExplicitMember(DirectoryString.class, 1);
        return template;
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        nameAssigner = (DirectoryString)v.get(0);
        partyname = (DirectoryString)v.get(1);
    }
}
