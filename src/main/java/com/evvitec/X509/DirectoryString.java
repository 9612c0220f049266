/*
 * A CHOICE among five string types for directory attribute values. Decoding fills whichever
 * alternative was present. The String constructor picks PrintableString when that type accepts the
 * text, and UTF8String otherwise. The fields are package-private, so other classes set a value
 * only through the constructor or by decoding.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BMPString;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.PrintableString;
import com.evvitec.ASN1.TeletexString;
import com.evvitec.ASN1.UTF8String;

import java.util.Vector;

public class DirectoryString extends Choice {

    PrintableString printableString;
    BMPString bmpString;
    IA5String ia5String;
    TeletexString teletexString;
    UTF8String utf8String;

    public DirectoryString() {
        super();
    }

    public DirectoryString(String value) {
        //makes a decision and uses the most constrained string type
        if (PrintableString.isValid(value)) {
            // For example, "Berlin" is stored as PrintableString, while a value that
            // PrintableString.isValid rejects becomes UTF8String. BMP, IA5 and Teletex are only
            // ever filled by decoding.
            printableString = new PrintableString(value);
        } else {
            utf8String = new UTF8String(value);
        }
    }
    
    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        // The indexes follow the template order Printable, BMP, IA5, Teletex, UTF8. In a decoded
        // CHOICE only the chosen alternative is expected to be non-null.
        printableString = (PrintableString)v.get(0);
        bmpString = (BMPString)v.get(1);
        ia5String = (IA5String)v.get(2);
        teletexString = (TeletexString)v.get(3);
        utf8String = (UTF8String)v.get(4);
    }

    @Override
    protected Vector getMembers() throws ASN1Exception {
        Vector v = new Vector(4);
        v.add(printableString);
        v.add(bmpString);
        v.add(ia5String);
        v.add(teletexString);
        v.add(utf8String);
        return v;
    }

    @Override
    public ChoiceTemplate getTemplate() throws ASN1Exception {
        ChoiceTemplate template = new ChoiceTemplate();
        template.addMember(PrintableString.class);
        template.addMember(BMPString.class);
        template.addMember(IA5String.class);
        template.addMember(TeletexString.class);
        template.addMember(UTF8String.class);
        return template;
    }
}
