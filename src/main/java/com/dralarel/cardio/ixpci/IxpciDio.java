/*
 * Public-field record passed to Ixpci's digital input and output natives.
 */
package com.dralarel.cardio.ixpci;

public class IxpciDio {
   public int     mode;
   public int     channel;
   public int     u16;
   public int     u32;
   public long    u64;
   public byte    u8;
}
