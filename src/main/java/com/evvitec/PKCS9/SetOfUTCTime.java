/*
 * A set of UTCTime members with typed get and add wrappers; getMemberClass names UTCTime as the
 * element class.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.SetOf;
import com.evvitec.ASN1.UTCTime;

public class SetOfUTCTime extends SetOf {

	protected Class getMemberClass() {
		return UTCTime.class;
	}

	public UTCTime get(int index) {
		return (UTCTime) V.get(index);
	}
	
	public void add(UTCTime obj) {
		V.add(obj);
	}

	public void SetOfUTCTime() {}
	public void SetOfUTCTime(UTCTime obj) { add(obj); } 
}
