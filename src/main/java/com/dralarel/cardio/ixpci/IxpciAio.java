/*
 * Public-field record passed to Ixpci's analog input and output natives; data holds 16-bit char
 * values, with data_size beside it.
 */
package com.dralarel.cardio.ixpci;

public class IxpciAio {
   public int     id;
   public int     channel;
   public char    data[];              //array form
   public int     data_size;           //pattern len
   public int     flags;
   public int     is;
   public int     edge;
   public int     data_cur;
   public byte    u8;
   public char    u16;
   public int     u32;
   public long    u64;
}
