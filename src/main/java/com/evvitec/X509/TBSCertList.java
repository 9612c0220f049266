/*
 * Holds the signed part of a CRL: an optional version, the signature algorithm, the issuer name,
 * this and next update times, the revoked entries and the CRL extensions. getTemplate fixes the
 * order, and setMembers and getMembers use indices 0 to 6 in that same order, so all three must
 * change together.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class TBSCertList extends Sequence {

	  public ASN1Integer version;
	  public AlgorithmIdentifier signature;
	  public Name issuer;
	  public Time thisUpdate;
	  public Time nextUpdate;
	  public RevokedCertificates revokedCertificates;
	  public Extensions extensions;

	  @Override
	  protected void setMembers ( Vector v ) throws ASN1Exception {
		version = (ASN1Integer) v.get(0);
	    signature = (AlgorithmIdentifier) v.get(1);
	    issuer = (Name) v.get(2);
	    thisUpdate = (Time) v.get(3);
	    nextUpdate = (Time) v.get(4);
	    revokedCertificates = (RevokedCertificates) v.get(5);
	    extensions = (Extensions) v.get(6);
	  }

	  @Override
	  protected Vector getMembers () {
	    Vector v = new Vector (3);
	    v.add ( version );
	    v.add ( signature );
	    v.add ( issuer );
	    v.add ( thisUpdate );
	    v.add ( nextUpdate );
	    v.add ( revokedCertificates );
	    v.add ( extensions );
	    return v;
	  }

	  @Override
	  protected SequenceTemplate getTemplate () throws ASN1Exception {
	    SequenceTemplate template = new SequenceTemplate();
	    // version is untagged and optional, so a CRL without it starts directly with the
	    // AlgorithmIdentifier.
	    template.addOptionalMember ( ASN1Integer.class );
	    template.addMember ( AlgorithmIdentifier.class );
	    template.addMember ( Name.class );
	    template.addMember ( Time.class );
	    // nextUpdate is optional; as the second Time, it is told apart from thisUpdate by position
	    // alone.
	    template.addOptionalMember ( Time.class );
	    template.addOptionalMember ( RevokedCertificates.class );
	    // Extensions sit under explicit tag [0], which wraps the whole sequence and separates them
	    // from the untagged revoked list before them.
	    template.addExplicitOptionalMember ( Extensions.class, 0x00 );
	    return template;
	  }
}
