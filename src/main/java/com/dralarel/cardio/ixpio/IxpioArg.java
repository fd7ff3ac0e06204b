/*
 * Carries the string and int values for one Ixpio ioctl call.
 */
package com.dralarel.cardio.ixpio;

public class IxpioArg {
   public String  stringSendArg;
   public String  stringReceiveArg;
   public int     intSendArg;
   public int     intReceiveArg;
}
