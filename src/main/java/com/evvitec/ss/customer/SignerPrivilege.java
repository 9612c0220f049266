/*
 * Holds a privilege policy as decoded by unpack, and names it in commands through pack, which
 * sends just the policy ID and CA ID. Usage checks are passed on to a SignerKeyUsage built from
 * tag 39.
 */
package com.evvitec.ss.customer;

import java.io.IOException;

public class SignerPrivilege
{    
    /**
     * Only unpack sets this, and the can* methods need it to be non-null.
     */
    private SignerKeyUsage usage;
    /**
     * Boxed so that pack can leave it out. The single-argument and no-argument constructors leave
     * it null.
     */
    private Integer _caID;
    private Integer _policyID;

    public byte[] authInfo;
    public String policyDescription;
    
    public SignerPrivilege(final int policyID, final int caID)
    {
        this._policyID = new Integer(policyID);
        this._caID = new Integer(caID);
    }
    
    public SignerPrivilege(final int policyID) 
    {
        this._policyID = new Integer(policyID);
    }
    
    public SignerPrivilege()
    {
        
    }
    
    public boolean canExport()
    {
        return usage.canExport();
    }

    public boolean canSign()
    {
        return usage.canSign();
    }

    public boolean canDecrypt()
    {
        return usage.canDecrypt();
    }

    public boolean canImport()
    {
        return usage.canImport();
    }

    public boolean canImportCert()
    {
        return usage.canImportCert();
    }

    public boolean canCertify()
    {
        return usage.canCertify();
    }
    
    boolean hasInternCA() {
        return _caID != null;
    }

    /**
     * Reads fields until readTag returns 0, and any unlisted tag throws CustCommException. Tag
     * 42's int is consumed so the next readTag starts after it. Unlike SignerKeyPair.unpack, the
     * usage int is kept whole, so CACERTIFY (256) can be set.
     */
    public static SignerPrivilege unpack(final ResponseInputStream in)
                                                        throws IOException, CustCommException
    {
        SignerPrivilege p = new SignerPrivilege();
        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (42 == t)
            {
                // value is read and discarded
                in.readInt();
            }
            else if (43 == t)
            {
                p._policyID = new Integer(in.readInt());
            }
            else if (2 == t)
            {
                p._caID = new Integer(in.readInt());
            }
            else if (39 == t)
            {
                p.usage = new SignerKeyUsage(in.readInt());
            }
            else if (40 == t)
            {
                p.policyDescription = in.readString();
            }
            else if (41 == t)
            {
                p.authInfo = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return p;
    }


    /**
     * Writes the tag, the policy ID under 43 and the CA ID under 2 when present, then setEndTag.
     * Usage, description and authInfo are not sent. For example, new SignerPrivilege(5) sends only
     * 43 = 5.
     */
    public void pack(final int tag, final CommandOutputStream out) throws IOException
    {
        out.setTag(tag);

        if (null != _policyID)
        {
            out.setTagValue(43, _policyID.intValue());
        }

        if (null != _caID)
        {
            out.setTagValue(2, _caID.intValue());
        }

        out.setEndTag();
    }
}
