/*
 * Mode and value pair passed to the native register write behind setReg.
 */
package com.dralarel.cardio.ixpci;

public class IxpciReg {
   public int     mode;
   public int     value;
}
