/*
 * Mode and value pair passed to the native register write behind setReg.
 */
package com.dralarel.cardio.ixpio;

public class IxpioReg {
   public int     mode;
   public int     value;
}
