/*
 * Pairs an attribute type identifier with its value, and converts between that pair and short text
 * components such as "CN=Test". The template marks the value as defined by member 0, so the
 * decoded OID picks the value's class through AttributeValue's table. setFromLdapString maps a
 * known abbreviation to its OID and string class, and type2string maps an OID back. toString joins
 * the two, so a component read as "O=Acme" prints again as "O=Acme".
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.PrintableString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.util.ByteArray;

import java.util.Vector;

public class AttributeTypeAndValue extends Sequence {

    public ObjectIdentifier type;
    public AttributeValue value;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        type = (ObjectIdentifier)v.get(0);
        value = (AttributeValue)v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(type);
        v.add(value);
        return v;
    }

    @Override
    public SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        // Index 0 refers to the type OID, which selects the class the value is decoded into.
        template.addAnyDefinedByMember(AttributeValue.class, 0);
        return template;
    }

    /**
     * Shortcut that builds an empty instance and fills it, so the same IllegalArgumentException
     * cases apply.
     */
    public static AttributeTypeAndValue fromLdapString(String ldapString) {
        AttributeTypeAndValue res = new AttributeTypeAndValue();
        res.setFromLdapString(ldapString);
        return res;
    }

    // Parses a single "type=value" component; unknown types are taken as a dotted OID
    public void setFromLdapString(String ldapString) {
        // Splitting on every '=' gives three parts for "a=b=c", and one part for "CN=" because
        // split drops trailing empty strings, so both throw. An escaped "\=" is split as well, so
        // "a\=b=c" also throws.
        String components[] = ldapString.split("=");
        if (components.length != 2) {
            throw new IllegalArgumentException("Badly formed component: " + ldapString);
        }
        // Surrounding whitespace is dropped, so " O = x " gives type "O" and value "x", and a
        // backslash escape gives the character it escapes ("a\, b" gives "a, b"). Names are
        // case-sensitive, so "cn" is not taken as CN.
        String type = components[0].trim();
        String value = components[1].trim().replaceAll("\\\\(.)", "$1");

        // Each abbreviation fixes both the OID and the string class: C and SN use PrintableString,
        // Email uses IA5String, and the rest use DirectoryString, which then picks PrintableString
        // or UTF8String. "S" means surname and "SN" means serial number.
        if ("CN".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_commonName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("S".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_surname);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("SN".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_serialNumber);
            this.value = new AttributeValue(new PrintableString(value));
        } else if ("C".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_countryName);
            this.value = new AttributeValue(new PrintableString(value));
        } else if ("L".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_localityName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("ST".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_stateOrProvinceName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("O".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_organizationName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("OU".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_organizationalUnitName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("T".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_title);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("N".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_name);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("G".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_givenName);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("I".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.id_at_initials);
            this.value = new AttributeValue(new DirectoryString(value));
        } else if ("Email".equals(type)) {
            this.type = new ObjectIdentifier(OIDs.pkcs9_emailAddress);
            this.value = new AttributeValue(new IA5String(value));
        } else {
            // Any other type must parse as a dotted OID such as "1.2.3". A parse failure is
            // rethrown unchecked, and the value then defaults to DirectoryString.
            try {
                this.type = new ObjectIdentifier(type);
            } catch (ASN1Exception e) {
                throw new IllegalArgumentException(e);
            }
            this.value = new AttributeValue(new DirectoryString(value));
        }
    }

    /**
     * Reverses the table in setFromLdapString by comparing the encoded OID bytes. An OID with no
     * abbreviation falls back to type.toString(), so unknown attributes still print.
     */
    public final static String type2string(ObjectIdentifier type) {
        byte[] value = type.value;
        if (ByteArray.equals(value, OIDs.id_at_commonName)) {
            return "CN";
        } else if (ByteArray.equals(value, OIDs.id_at_surname)) {
            return "S";
        } else if (ByteArray.equals(value, OIDs.id_at_serialNumber)) {
            return "SN";
        } else if (ByteArray.equals(value, OIDs.id_at_countryName)) {
            return "C";
        } else if (ByteArray.equals(value, OIDs.id_at_localityName)) {
            return "L";
        } else if (ByteArray.equals(value, OIDs.id_at_stateOrProvinceName)) {
            return "ST";
        } else if (ByteArray.equals(value, OIDs.id_at_organizationName)) {
            return "O";
        } else if (ByteArray.equals(value, OIDs.id_at_organizationalUnitName)) {
            return "OU";
        } else if (ByteArray.equals(value, OIDs.id_at_title)) {
            return "T";
        } else if (ByteArray.equals(value, OIDs.id_at_name)) {
            return "N";
        } else if (ByteArray.equals(value, OIDs.id_at_givenName)) {
            return "G";
        } else if (ByteArray.equals(value, OIDs.id_at_initials)) {
            return "I";
        } else if (ByteArray.equals(value, OIDs.pkcs9_emailAddress)) {
            return "Email";
        } else {
            return type.toString();
        }
    }

    @Override
    public String toString() {
        // A value whose OID AttributeValue does not map stays an Any. Its raw content bytes are
        // turned into text with the platform default charset instead of through toString.
        if (value.value instanceof Any) {
            Any any = (Any) value.value;
            return type2string(type)+"="+new String(any.value);
        } else {
            return type2string(type)+"="+value.toString();
        }
    }
}
