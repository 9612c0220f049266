/*
 * Command-line entry point that appends an instance of the Evvitec class from the crypto provider
 * package to the JVM's provider list, for the running process only.
 */
package com.evvitec.security.provider;

/**
 * Class to register the provider in the security classes.
 */
public class install {
   
   /**
    * Main method. Registers the Evvitec provider; the arguments are ignored.
    */
   public static void main(String[] argv) {
      
      com.evvitec.crypto.provider.Evvitec p  =
         new com.evvitec.crypto.provider.Evvitec();

      java.security.Security.addProvider(p);
   } //end main

} //end install class
