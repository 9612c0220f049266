/*
 * The privilege and public key are fixed by the constructor. Every other field starts null, or 0
 * for signAlgo, and is filled by its setter as the steps proceed. Arrays are stored and returned
 * as given, not copied, so a caller changing one changes the context.
 */
package com.evvitec.ss.customer;

/**
 * Carries the state of the three enrolment steps: the privilege and public key given by the
 * caller, the preregistration, request, signing algorithm and data to be signed returned by the
 * server, and the proof of possession (the caller's signature over the data to be signed).
 */
public class SignerCertificationContext
{
    private final SignerPrivilege privilege;
    private final byte[] publicKey;
    /**
     * Null until the server's preregistration is stored.
     */
    private byte[] preregistration;
    private byte[] request;
    /**
     * 0 until setSignAlgo is called.
     */
    private int signAlgo;
    /**
     * Null until the server's data to be signed is stored; the proof of possession is computed
     * over it.
     */
    private byte[] tbs;
    /**
     * Null until the caller's signature over tbs is stored through setPOP.
     */
    private byte[] pop;

    public SignerCertificationContext(final SignerPrivilege privilege, final byte[] publicKey)
    {
        this.privilege = privilege;
        this.publicKey = publicKey;
    }

    public SignerPrivilege getPrivilege()
    {
        return privilege;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public void setPreregistation(final byte[] preregistration)
    {
        this.preregistration = preregistration;
    }

    public byte[] getPreregistration()
    {
        return preregistration;
    }

    public void setRequest(final byte[] request)
    {
        this.request = request;
    }

    public byte[] getRequest()
    {
        return request;
    }

    public void setSignAlgo(final int signAlgo)
    {
        this.signAlgo = signAlgo;
    }

    public void setTBS(final byte[] tbs)
    {
        this.tbs = tbs;
    }

    public byte[] getTBS()
    {
        return tbs;
    }

    public void setPOP(final byte[] pop)
    {
        this.pop = pop;
    }

    public byte[] getPOP()
    {
        return pop;
    }
}
