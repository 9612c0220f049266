/*
 * Models the nine-way GeneralName choice with one public field per alternative. getTemplate
 * declares each alternative's tag in order, getMembers exports the fields in that same order, and
 * setMembers reads them back by the same indices. The three lists must therefore stay aligned
 * position by position, and adding or moving an alternative means changing all three methods
 * together.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.AnotherName;
import com.evvitec.ASN1.Any;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;

import java.util.Vector;

/*
 *    GeneralName ::= CHOICE {
 *         otherName                       [0]     OtherName,
 *         rfc822Name                      [1]     IA5String,
 *         dNSName                         [2]     IA5String,
 *         x400Address                     [3]     ORAddress,
 *         directoryName                   [4]     Name,
 *         ediPartyName                    [5]     EDIPartyName,
 *         uniformResourceIdentifier       [6]     IA5String,
 *         iPAddress                       [7]     OCTET STRING,
 *         registeredID                    [8]     OBJECT IDENTIFIER }
 */
public class GeneralName extends Choice {

	public AnotherName otherName;
	public IA5String rfc822Name;
	public IA5String dNSName;
	public Any x400Address;
	public Name directoryName;
	public EDIPartyName edipartyName;
	public IA5String uniformResourceIdentifier;
	public OctetString iPAddress;
	public ObjectIdentifier registeredID;

	@Override
	protected Vector getMembers() throws ASN1Exception {
		// Index i here must be the alternative tagged [i] in getTemplate. Null fields are added
		// too, so every index keeps its position.
		Vector<Object> v = new Vector<Object>(9);
		v.add(otherName);
		v.add(rfc822Name);
		v.add(dNSName);
		v.add(x400Address);
		v.add(directoryName);
		v.add(edipartyName);
		v.add(uniformResourceIdentifier);
		v.add(iPAddress);
		v.add(registeredID);
		return v;
	}

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		// Casts by position, so index 4 must hold a Name, matching the [4] member of the template.
		otherName = (AnotherName) v.get(0);
		rfc822Name = (IA5String) v.get(1);
		dNSName = (IA5String) v.get(2);
		x400Address = (Any) v.get(3);
		directoryName = (Name) v.get(4);
		edipartyName = (EDIPartyName) v.get(5);
		uniformResourceIdentifier = (IA5String) v.get(6);
		iPAddress = (OctetString) v.get(7);
		registeredID = (ObjectIdentifier) v.get(8);
	}

	@Override
	protected ChoiceTemplate getTemplate() throws ASN1Exception {
		ChoiceTemplate template = new ChoiceTemplate();
		// Context tags 0 to 8 follow the CHOICE above in order. All but [4] are implicit, so the
		// tag replaces the inner type's own tag.
		template.addImplicitMember(AnotherName.class, 0);
		template.addImplicitMember(IA5String.class, 1);
		template.addImplicitMember(IA5String.class, 2);
		template.addImplicitMember(Any.class, 3);
		// directoryName is tagged explicitly, so tag [4] wraps the Name's complete SEQUENCE
		// encoding instead of replacing its tag.
		template.addExplicitMember(Name.class, 4);
		template.addImplicitMember(EDIPartyName.class, 5);
		template.addImplicitMember(IA5String.class, 6);
		template.addImplicitMember(OctetString.class, 7);
		template.addImplicitMember(ObjectIdentifier.class, 8);
		return template;
	}

}
