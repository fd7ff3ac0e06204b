/*
 * Carries the string and int values for one Ixpci ioctl call.
 */
package com.dralarel.cardio.ixpci;

public class IxpciArg {
   public String  stringSendArg;
   public String  stringReceiveArg;
   public int     intSendArg;
   public int     intReceiveArg;
}
