/*
 * Resolves an attribute value whose ASN.1 type depends on the attribute's OID, using a table from
 * OID to class. With setMapUnsupportedToAny enabled, OIDs not in the table are read as Any, which
 * AttributeTypeAndValue.toString checks for. toString shows the decoded inner value.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.PrintableString;

public class AttributeValue extends AnyDefinedBy {

    public AttributeValue() {
        super();
    }

    public AttributeValue(ASN1Object obj) {
        super(obj);
    }

    @Override
    protected AnyDefinedByTemplate getTemplate() {
        // The same OID always selects the same class here: for example countryName yields
        // PrintableString, emailAddress yields IA5String, and postalAddress stays an uninterpreted
        // Any.
        AnyDefinedByTemplate template = new AnyDefinedByTemplate();
        template.addMember(DirectoryString.class, OIDs.id_at_name);
        template.addMember(DirectoryString.class, OIDs.id_at_commonName);
        template.addMember(DirectoryString.class, OIDs.id_at_surname);
        template.addMember(PrintableString.class, OIDs.id_at_serialNumber);
        template.addMember(DirectoryString.class, OIDs.id_at_givenName);
        template.addMember(DirectoryString.class, OIDs.id_at_initials);
        template.addMember(DirectoryString.class, OIDs.id_at_generationQualifier);
        template.addMember(PrintableString.class, OIDs.id_at_dnQualifier);
        template.addMember(PrintableString.class, OIDs.id_at_countryName);
        template.addMember(DirectoryString.class, OIDs.id_at_localityName);
        template.addMember(DirectoryString.class, OIDs.id_at_stateOrProvinceName);
        template.addMember(DirectoryString.class, OIDs.id_at_organizationName);
        template.addMember(DirectoryString.class, OIDs.id_at_organizationalUnitName);
        template.addMember(DirectoryString.class, OIDs.id_at_title);
        template.addMember(Any.class, OIDs.id_at_postalAddress);
        template.addMember(DirectoryString.class, OIDs.id_at_pseudonym);
        template.addMember(IA5String.class, OIDs.pkcs9_emailAddress);
        template.setMapUnsupportedToAny(true);

        return template;
    }

    @Override
    public String toString() {
        return this.getValue().toString();
    }
}
