/*
 * A CHOICE of four string types for human-readable text. There is no convenience constructor, so a
 * caller picks the alternative by assigning exactly one public field before encoding. Decoding
 * sets the alternative that was present.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BMPString;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.UTF8String;
import com.evvitec.ASN1.VisibleString;

import java.util.Vector;

public class DisplayText extends Choice {

    public IA5String ia5String;
    public VisibleString visibleString;
    public BMPString bmpString;
    public UTF8String utf8String;

    @Override
    protected Vector getMembers() throws ASN1Exception {
        // The order IA5, Visible, BMP, UTF8 must stay the same here, in setMembers and in the
        // template, because each alternative is identified by its position.
        Vector v = new Vector(4);
        v.add(ia5String);
        v.add(visibleString);
        v.add(bmpString);
        v.add(utf8String);
        return v;
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        ia5String = (IA5String)v.get(0);
        visibleString = (VisibleString)v.get(1);
        bmpString = (BMPString)v.get(2);
        utf8String = (UTF8String)v.get(3);
    }

    @Override
    protected ChoiceTemplate getTemplate() throws ASN1Exception {
        ChoiceTemplate template = new ChoiceTemplate();
        template.addMember(IA5String.class);
        template.addMember(VisibleString.class);
        template.addMember(BMPString.class);
        template.addMember(UTF8String.class);
        return template;
    }
}
