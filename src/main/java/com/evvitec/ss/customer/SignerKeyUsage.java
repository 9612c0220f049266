/*
 * Wraps an int of usage bits, one bit per constant, and answers each check with a bitwise AND.
 */
package com.evvitec.ss.customer;

public class SignerKeyUsage
{
    private int usage;

    public final static SignerKeyUsage EXPORT = new SignerKeyUsage(1);
    public final static SignerKeyUsage SIGN = new SignerKeyUsage(2);
    public final static SignerKeyUsage DECRYPT = new SignerKeyUsage(4);
    public final static SignerKeyUsage IMPORT = new SignerKeyUsage(8);
    public final static SignerKeyUsage IMPORTCERTIFICATE = new SignerKeyUsage(16);
    public final static SignerKeyUsage CACERTIFY = new SignerKeyUsage(256);

    public SignerKeyUsage(int usage)
    {
        this.usage = usage;
    }

    /**
     * True when any bit of the required mask is set. Usage 6 allows SIGN (6 & 2 = 2) but not
     * EXPORT (6 & 1 = 0).
     */
    public boolean allows(SignerKeyUsage usageRequired)
    {
        return (0 != (usage & usageRequired.usage));
    }

    public boolean canExport()
    {
        return allows(EXPORT);
    }

    public boolean canSign()
    {
        return allows(SIGN);
    }

    public boolean canDecrypt()
    {
        return allows(DECRYPT);
    }

    public boolean canImport()
    {
        return allows(IMPORT);
    }

    public boolean canImportCert()
    {
        return allows(IMPORTCERTIFICATE);
    }

    public boolean canCertify()
    {
        return allows(CACERTIFY);
    }
}
