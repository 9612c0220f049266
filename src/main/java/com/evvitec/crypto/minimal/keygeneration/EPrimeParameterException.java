/*
 * Checked exception for rejected prime-search arguments; toString puts "CRM: " before the standard
 * Throwable text.
 */
package com.evvitec.crypto.minimal.keygeneration;

public class EPrimeParameterException
    extends Exception
{
    public EPrimeParameterException()
    {
    }
    
    public EPrimeParameterException(String s)
    {
        super(s);
    }
    
    public String toString()
    {
        return "CRM: " + super.toString();
    }
}
