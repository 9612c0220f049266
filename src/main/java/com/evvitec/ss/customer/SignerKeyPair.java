/*
 * Holds a key pair's metadata as decoded from a reply, with usage checks passed on to a
 * SignerKeyUsage bit set. unpack fills an instance from tags until readTag returns 0. pack writes
 * only the ID, short name and expiration date, enough for a command to name the key. Callers can
 * change values through public fields and setters, and SignerCommandLayer.getCertificate stores
 * certificate bytes here through setCertificate.
 */
package com.evvitec.ss.customer;

import java.io.IOException;
import java.util.Date;

public class SignerKeyPair
{
    private byte[] _cert;
    /**
     * Only unpack sets this, from tag 39, and every can* method dereferences it. Those checks
     * therefore need an instance that went through unpack with tag 39 present.
     */
    private SignerKeyUsage _privateKeyUsage;
    /**
     * Non-null only when unpack read tag 2; hasInternCA tests exactly that.
     */
    private Integer _caid;
    /**
     * Filled from tag 36 or by setValidDate or the three-argument constructor. It is the only date
     * pack sends.
     */
    private Date _expirationDate;
    private Date _dateIssued;
    /**
     * Filled from tag 37 or setValidityPeriod. It is kept apart from _expirationDate and pack
     * never sends it.
     */
    private Date _expiresBy;

    /**
     * Boxed so that pack can leave the ID out when it is null.
     */
    public Integer keyPairID;
    public String shortName;
    /**
     * Raw bytes from tag 41; getAuthInfo reads the first four, so it needs at least four bytes.
     */
    public byte[] authInfo;
    /**
     * The size and exponent stay 0 when the reply lacks tags 65 and 66.
     */
    public int publicKeySize;
    public String publicKeyAlgorithm;
    public int publicKeyExponent;
    public String policyDescription;

    // Combines the first four bytes of authInfo, big-endian, into one unsigned value
    public long getAuthInfo(){
    	// Masking with 0xFF stops sign extension, so byte -1 adds 255. Bytes FF 00 00 01 give
    	// 4278190081, which fits because the result is a long.
    	long rv = authInfo[0] & 0xFF;
    	for(int i = 1; i < 4; ++ i)
    		rv = (rv << 8) + (authInfo[i] & 0xFF);
    	return rv;
    }
   
    public SignerKeyPair(final String shortName, final Date expirationDate, int keyPairID)
    {
        this.keyPairID = new Integer(keyPairID);
        this.shortName = shortName;
        this._expirationDate = expirationDate;

        this._privateKeyUsage = null;
        this._caid = null;
    }

    /**
     * Starts with every field unset, for unpack to fill.
     */
    public SignerKeyPair()
    {
        
    }

    public SignerKeyPair(int keyPairID)
    {
        this.keyPairID = new Integer(keyPairID);
    }

    public SignerKeyPair(String shortName)
    {
        this.shortName = shortName;
    }

    public void setPublicKeyInfo(final String algorithm, final int bits, final int exponent)
    {
        this.publicKeyAlgorithm = algorithm;
        this.publicKeySize = bits;
        this.publicKeyExponent = exponent;
    }

    public void setValidityPeriod(final Date issued, final Date expiry)
    {
        this._dateIssued = issued;
        this._expiresBy = expiry;        
    }

    public void setCertificate(byte[] cert)
    {
        this._cert = cert;
    }

    public byte[] getCertificate()
    {
        return _cert;
    }

    public boolean canExport()
    {
        return this._privateKeyUsage.canExport();
    }

    public boolean canSign()
    {
        return this._privateKeyUsage.canSign();
    }

    public boolean canDecrypt()
    {
        return this._privateKeyUsage.canDecrypt();
    }

    public boolean canImport()
    {
        return this._privateKeyUsage.canImport();
    }

    public boolean canImportCert()
    {
        return this._privateKeyUsage.canImportCert();
    }

    public boolean hasInternCA() {
        return _caid != null;
    }

    public Date getExpirationDate()
    {
        return _expirationDate;
    }

    public Date getDateIssued()
    {
        return _dateIssued;
    }

    public Date getExpiresBy()
    {
        return _expiresBy;
    }

    public void setValidDate(Date d)
    {
    	_expirationDate = d;
    }
    
    public boolean isExpired()
    {
    	return _expirationDate != null;
    }

    @Override
    public String toString()
    {
        return shortName;
    }

    /**
     * Fields may arrive in any order, and a repeated tag overwrites the earlier value. Any tag not
     * listed throws CustCommException, and fields whose tags are absent stay null or 0.
     */
    static SignerKeyPair unpack(final ResponseInputStream in)
                                                        throws IOException, CustCommException
    {
        SignerKeyPair kp = new SignerKeyPair();

        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (35 == t)
            {
                kp.keyPairID = new Integer(in.readInt());
            }
            else if (28 == t)
            {
                kp.shortName = in.readString();
            }
            else if (36 == t)
            {
                kp._expirationDate = in.readDate();
            }
            else if (37 == t)
            {
                kp._expiresBy = in.readDate();
            }
            else if (38 == t)
            {
                kp._dateIssued = in.readDate();
            }
            else if (64 == t)
            {
                kp.publicKeyAlgorithm = in.readString();
            }
            else if (65 == t)
            {
                kp.publicKeySize = in.readInt();
            }
            else if (66 == t)
            {
                kp.publicKeyExponent = in.readInt();
            }
            else if (39 == t)
            {
                // The int is narrowed to a byte and widened again: 6 stays 6, but 0x106 also
                // becomes 6, so bit 256 (CACERTIFY) is lost here.
                kp._privateKeyUsage = new SignerKeyUsage((byte)in.readInt());
            }
            else if (40 == t)
            {
                kp.policyDescription = in.readString();
            }
            else if (41 == t)
            {
                kp.authInfo = in.readByteArray();
            }
            else if (2 == t)
            {
                kp._caid = new Integer(in.readInt());
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return kp;
    }


    /**
     * Writes the tag, then fields 35, 28 and 36 only when non-null, then setEndTag. Certificate,
     * usage, CA and the other fields unpack reads are never sent. For example, new
     * SignerKeyPair("x") sends only its short name under 28.
     */
    public void pack(final int tag, final CommandOutputStream out) throws IOException
    {
        out.setTag(tag);

        if (null != keyPairID)
        {
            out.setTagValue(35, keyPairID.intValue());
        }

        if (null != shortName)
        {
            out.setTagValue(28, shortName);
        }

        if (null != _expirationDate)
        {
            out.setTagValue(36, _expirationDate);
        }

        out.setEndTag();
    }
    
    public Integer getCAID()
    {
    	return this._caid;
    }
}
