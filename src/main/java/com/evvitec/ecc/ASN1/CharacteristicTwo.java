/*
 * Encodes a binary field description as a sequence of the degree m, a basis identifier and
 * parameters that depend on the basis. init builds it from a gf2 Field and picks tp_basis or
 * pp_basis from how many exponents the reduction polynomial has. The other constructor takes an
 * explicit basis and value. The third member's type is resolved from the basis at index 1.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ecc.gf2.Field;

import java.util.Vector;

public class CharacteristicTwo extends Sequence {

	public ASN1Integer m;
	public ObjectIdentifier basis;
	public CharacteristicTwoParameters parameters;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		m = (ASN1Integer)v.elementAt(0);
		basis = (ObjectIdentifier)v.elementAt(1);
		parameters = (CharacteristicTwoParameters)v.elementAt(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.addElement(m);
		v.addElement(basis);
		v.addElement(parameters);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ASN1Integer.class);
		st.addMember(ObjectIdentifier.class);
		st.addAnyDefinedByMember(CharacteristicTwoParameters.class, 1);
		return st;
	}

	public CharacteristicTwo() {
		super();
	}
	
	/**
	 * Sets the parameters' selector to the given basis, so value is encoded and later decoded as
	 * the type the template maps to that basis.
	 */
	public CharacteristicTwo( ObjectIdentifier basis, ASN1Object value ) 
		throws ASN1Exception 
	{
		super();
		this.basis = basis;
		parameters = new CharacteristicTwoParameters();
		parameters.setAnyDefinedBy(basis);
		parameters.value = value;
	}
	
	public void init(Field f) throws ASN1Exception {
		m = new ASN1Integer(f.degree());
		
		// exponents of the field's reduction polynomial
		int[] coefficients = f.f.coefficients();
		
		// Three exponents give tp_basis, which keeps only the entry at index 1. Five give
		// pp_basis, which keeps entries 1 to 3 through Pentanomial. Any other count throws
		// ASN1Exception.
		if ( coefficients.length == 3 ) {
			// tp basis
			basis = new ObjectIdentifier(OIDs.tp_basis);
			parameters = new CharacteristicTwoParameters( 			
					new ASN1Integer(coefficients[1]));
		}
		else
		if ( coefficients.length == 5 ) {
			// pp basis
			basis = new ObjectIdentifier(OIDs.pp_basis);
			Pentanomial
			pentanomial = new Pentanomial(coefficients);
			parameters = new CharacteristicTwoParameters( pentanomial );
		}
		else
			throw new ASN1Exception("Field is not supported");
	}
	
	public CharacteristicTwo(Field field) throws ASN1Exception {
		init(field);
	}

}
