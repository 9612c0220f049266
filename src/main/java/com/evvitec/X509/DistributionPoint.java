/*
 * Describes one distribution point as a sequence of three optional members: where to fetch the
 * list, the reason bits it covers, and the names of its issuer. CRLDistributionPoints holds a
 * sequence of these. The name is itself a CHOICE, which is why it is explicitly tagged while the
 * other two are implicit.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class DistributionPoint extends Sequence {

    public DistributionPointName distributionPoint; // 0
    public BitString reasons; // 1
    public GeneralNames cRLIssuer; // 2

    @Override
    protected Vector getMembers() {
        // This order must match both the template and setMembers, because members are paired by
        // position.
        Vector v = new Vector(3);
        v.add(distributionPoint);
        v.add(reasons);
        v.add(cRLIssuer);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        // All three fields are optional and tagged 0 to 2: the CHOICE distributionPoint explicitly,
        // reasons and cRLIssuer implicitly. The field indexes match these tag numbers.
        template.addExplicitOptionalMember(DistributionPointName.class, 0);
        template.addImplicitOptionalMember(BitString.class, 1);
        template.addImplicitOptionalMember(GeneralNames.class, 2);
        return template;
    }

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        distributionPoint = (DistributionPointName) v.get(0);
        reasons = (BitString) v.get(1);
        cRLIssuer = (GeneralNames) v.get(2);
    }

}
