/*
 * Holds a certificate policy user notice, made of an optional notice reference and optional
 * display text. The template marks both members optional, in the order noticeRef then
 * explicitText. setMembers and getMembers use the same positions 0 and 1, so a notice may carry
 * either field, both or neither.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * Represents the ASN.1/DER UserNotice - <pre>
 * UserNotice ::= SEQUENCE {
 *      noticeRef     NoticeReference   OPTIONAL,
 *      explicitText  DisplayText       OPTIONAL }
 * </pre> 
 */
public class UserNotice extends Sequence {

    // ------------------------------------------------------------------------
    // Data members
    // ------------------------------------------------------------------------
    public NoticeReference  noticeRef;
    public DisplayText      explicitText;

    // ------------------------------------------------------------------------
    // Instantiation methods
    // ------------------------------------------------------------------------
    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(noticeRef);
        v.add(explicitText);
        return v;
    }

    @Override
    protected void setMembers(Vector m) throws ASN1Exception {
        // These casts follow the template order; swapping the template lines without swapping
        // these would throw ClassCastException.
        this.noticeRef = (NoticeReference) m.get(0);
        this.explicitText = (DisplayText) m.get(1);
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addOptionalMember(NoticeReference.class);
        t.addOptionalMember(DisplayText.class);
        return t;
    }
}
