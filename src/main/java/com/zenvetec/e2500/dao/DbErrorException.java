/*
 * Unchecked exception that carries only a message string, with no cause attached.
 */
package com.zenvetec.e2500.dao;

public class DbErrorException extends RuntimeException
{

   private static final long serialVersionUID = -1221114549861338186L;

   public DbErrorException(String string)
   {
      super(string);
   }
}
