/*
 * Public-field record passed to Ixpio's digital input and output natives.
 */
package com.dralarel.cardio.ixpio;

public class IxpioDio {
   public int     mode;
   public int     channel;
   public byte    u8;
   public int     u16;
   public int     u32;
   public long    u64;
}
