/*
 * Holds a user name and password as plain public fields.
 */
package sytator.utils;

public class SytaTorCredentials
{
   public String userName;
   public String password;
}
