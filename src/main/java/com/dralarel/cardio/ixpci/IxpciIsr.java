/*
 * Handler type that Ixpci.registerInterrupt stores and ixpcicallback calls with the handle.
 */
package com.dralarel.cardio.ixpci;

public interface IxpciIsr {
   void ixpci_isr(int hIntwnd);
}
