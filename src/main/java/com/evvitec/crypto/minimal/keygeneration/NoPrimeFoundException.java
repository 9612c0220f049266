/*
 * Checked exception thrown when a prime search runs past its bit length; toString prefixes "CRM:
 * ".
 */
package com.evvitec.crypto.minimal.keygeneration;

public class NoPrimeFoundException
    extends Exception
{
    public NoPrimeFoundException()
    {
    }
    
    public NoPrimeFoundException(String s)
    {
        super(s);
    }
    
    public String toString()
    {
        return "CRM: " + super.toString();
    }
}
