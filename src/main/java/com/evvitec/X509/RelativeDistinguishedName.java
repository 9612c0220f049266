package com.evvitec.X509;

import com.evvitec.ASN1.SetOf;

import java.util.Enumeration;

/**
 * Attribute order follows the LDAP string when parsing and when printing.
 */
public class RelativeDistinguishedName extends SetOf {

	@Override
	protected Class getMemberClass() {
		return AttributeTypeAndValue.class;
	}

	public AttributeTypeAndValue get(int index) {
		return (AttributeTypeAndValue) V.get(index);
	}

	public void add(AttributeTypeAndValue obj) {
		V.add(obj);
	}

	public static RelativeDistinguishedName fromLdapString (String ldapString ) {
		RelativeDistinguishedName res = new RelativeDistinguishedName ();
		res.setFromLdapString( ldapString );
		return res;
	}
	
	public void setFromLdapString( String ldapString ) {
		// split takes a regular expression, so the plus sign is escaped; a plus escaped in the
		// value ("\+") does not separate. Each part is trimmed before parsing.
		String [] components = ldapString.split( "(?<!\\\\)\\+" );
		V.clear();
		for ( int i = 0; i < components.length; i++ ) {
			String component = ( components[i] ).trim();
			V.add( AttributeTypeAndValue.fromLdapString( component ) );
		}
	}
	
	/**
	 * Joins with "+" and no spaces. An empty set prints as "".
	 */
	public String toString() {
		if ( V.size() == 0 )
		    return "";
		Enumeration enumerator = V.elements();
		String result = enumerator.nextElement().toString();
		while ( enumerator.hasMoreElements() ) {
			result += "+" + enumerator.nextElement().toString();
		}

		return result;
	  }	
}
