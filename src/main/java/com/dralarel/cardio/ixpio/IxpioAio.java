/*
 * Public-field record for Ixpio's analog, voltage and current natives; it adds gain and a double
 * value to the Ixpci fields.
 */
package com.dralarel.cardio.ixpio;

public class IxpioAio {
   public int     id;
   public int     channel;
   public int     gain;
   public char    data[];     //array form
   public int     data_size;  //pattern len
   public int     flags;
   public int     is;
   public int     edge;
   public int     data_cur;
   public byte    u8;
   public char    u16;
   public int     u32;
   public long    u64;
   public double  value;
}
