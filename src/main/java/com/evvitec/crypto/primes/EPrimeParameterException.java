package com.evvitec.crypto.primes;

/**
 *   Exception thrown when illegal/inconsistent parameters are encountered for prime
 *   generation, such as invalid values of modP and resP or an even exponent.
 */
public class EPrimeParameterException extends Exception {
   public EPrimeParameterException() {
      super();
   }
   public EPrimeParameterException(String message) {
      super(message);
   }
   /**
    * Prefixes "CRM: " to the usual class name and message text.
    */
   public String toString() {
      return "CRM: " + super.toString();
   }
}
