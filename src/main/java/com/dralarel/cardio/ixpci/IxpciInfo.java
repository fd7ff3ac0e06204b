/*
 * Public-field record that Ixpci.getInfo hands to the native CardInfo together with the handle.
 */
package com.dralarel.cardio.ixpci;

public class IxpciInfo {
   public int     csid;
   public String  name;
   public int     no;
   public int     irq;
   public int     base;
   public int     subvendor;
   public int     subdevice;
   public int     subaux;
   public int     slotbus;
   public int     slotdevice;
}
