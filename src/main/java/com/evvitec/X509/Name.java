package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class Name extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return RelativeDistinguishedName.class;
	}

	public RelativeDistinguishedName get(int index) {
		return (RelativeDistinguishedName) V.get(index);
	}

	public void add(RelativeDistinguishedName obj) {
		V.add(obj);
	}	
	
	public static Name fromLdapString ( String string ) {
		Name res = new Name ();
		res.setFromLdapString( string );
		return res;
	}
	
	/**
	 * The LDAP form lists the most specific RDN first, while the ASN.1 sequence stores it last.
	 * For example, "CN=A, O=B" is stored as O=B, then CN=A. Earlier contents are discarded. An
	 * escaped comma ("\,") belongs to its value and does not separate.
	 */
	public void setFromLdapString( String ldapString ) {
		String [] components = ldapString.split( "(?<!\\\\)," );

		V.clear();
		for (int i = components.length - 1; i >=0; --i) {
			String component = components[ i ].trim();
			V.add( RelativeDistinguishedName.fromLdapString( component ) );
		}
		
	}
	
	/**
	 * Walks the sequence backwards to print in LDAP order again, joined by ", ". An empty name
	 * prints as "".
	 */
	public String toString() {
	    if ( V.size() == 0 )
	      return "";
	    String result = V.lastElement().toString();
	    for ( int i = V.size() - 2; i >= 0; --i ) {
	      result += ", " + V.get( i ).toString();
	    }
	    return result;
	  }
}
