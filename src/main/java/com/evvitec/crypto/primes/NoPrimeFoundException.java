package com.evvitec.crypto.primes;

/**
 *   Exception thrown by the prime generator when the search leaves the
 *   required bit length without finding a prime.
 */
public class NoPrimeFoundException extends Exception {
 public NoPrimeFoundException() {
 super();
 }
 public NoPrimeFoundException(String message) {
 super(message);
 }
 /**
  * Adds the same "CRM: " prefix as EPrimeParameterException to the standard text.
  */
 public String toString() {
 return "CRM: " + super.toString();
 }
}
