/*
 * An ASN.1 set whose members decode as AlgorithmIdentifier, with typed get and add over the base
 * class's V.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.SetOf;

/**
 *
 * set of Algorithm Identifiers.
 */
public class AlgorithmIdentifiers extends SetOf {

	@Override
	protected Class getMemberClass() {
		return com.evvitec.misc.AlgorithmIdentifier.class;
	}
	
	public AlgorithmIdentifier get(int i) {
		return (AlgorithmIdentifier)V.get(i);
	}

	
	public void add(AlgorithmIdentifier ai) {
		V.add(ai);
	}
}
