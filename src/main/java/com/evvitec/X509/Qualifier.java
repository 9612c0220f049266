/*
 * An OID-dependent qualifier value. Its template lists the two accepted kinds: a CPS pointer as
 * IA5String under id_qt_cps, and a UserNotice under id_qt_unotice.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.OIDs;

public class Qualifier extends AnyDefinedBy {

	public Qualifier() {
		super();
	}

	public Qualifier(ASN1Object obj) {
		super(obj);
	}

	@Override
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate template = new AnyDefinedByTemplate();
		template.addMember(IA5String.class, OIDs.id_qt_cps);
		template.addMember(UserNotice.class, OIDs.id_qt_unotice);
		return template;
	}

}
