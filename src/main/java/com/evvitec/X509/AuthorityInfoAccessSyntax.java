/*
 * A sequence of AccessDescription elements. getMemberClass tells decoding which type to build for
 * each element, and get casts an element back to it.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class AuthorityInfoAccessSyntax extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return AccessDescription.class;
    }

    @Override
    public AccessDescription get(int index) {
        return (AccessDescription)V.get(index);
    }

    public void add(AccessDescription obj) {
        V.add(obj);
    }
}
