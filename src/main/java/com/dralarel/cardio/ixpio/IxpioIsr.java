/*
 * Handler type that Ixpio.registerInterrupt stores and ixpiocallback calls with the handle.
 */
package com.dralarel.cardio.ixpio;

public interface IxpioIsr {
   void ixpio_isr(int hIntwnd);
}
