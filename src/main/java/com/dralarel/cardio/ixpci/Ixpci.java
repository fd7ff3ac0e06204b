/*
 * Java front end to a native card I/O library: the static block loads the library, the native
 * methods declare its entry points, and the public wrappers forward each call with an int hFile
 * and one of the Ixpci record objects that carry data across. Except for close, which returns
 * nothing, the wrappers hand back the native int unchanged, so checking status is left to the
 * caller. Interrupt handling keeps the only instance state, a handler list and a first-call flag:
 * registerInterrupt fills them, removeInterrupt clears them, and ixpcicallback runs each listed
 * handler.
 */
package com.dralarel.cardio.ixpci;

import java.util.Enumeration;
import java.util.Vector;

public class Ixpci {
   static {
      // Runs once, when the class is initialized, before any native method can run; if the library
      // cannot be loaded, class initialization fails and no Ixpci can be made.
      System.loadLibrary("dconjni");
   }

   /**
    * These natives are public, so they can be called directly; calling Cardregisterinterrupt or
    * Cardremoveinterrupt that way skips the handler list and flag kept below.
    */
   public         native int  Cardicpdasundoc(String str1,String str2);
   public         native int  Cardgetversion(); 
   public         native int  CardOpen(String devName); 
   public         native void CardClose(int hFile); 
   public         native int  CardPortSetting(int hFile,String regName, int data); 
   public         native int  CardWritePort(int hFile,String regName, IxpciReg regs); 
   public         native int  CardReadPort(int hFile,String regName); 
   public         native int  CardDigitalIn(int hFile,IxpciDio dios); 
   public         native int  CardDigitalOut(int hFile,IxpciDio dios); 
   public         native int  CardAnalogIn(int hFile,IxpciAio ainstructs); 
   public         native int  CardAnalogOutPat(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutPatAdd(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutPatStart(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutPatStop(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutDataStart(int hFile); 
   public         native int  CardAnalogOutDataStop(int hFile); 
   public         native int  CardAnalogOut(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutPatStatus(int hFile,IxpciAio aoutstructs); 
   public         native int  CardAnalogOutKeepAlive(int hFile); 
   public         native int  CardReset(int hFile); 
   public         native int  CardTimeSpan(int hFile,int span); 
   public         native int  CardAnalogOutNoKeepAlive(int hFile); 
   public         native int  Ixpcictl(int hFile,String cmd,IxpciArg ioargs); 
   public         native int  Cardregisterinterrupt(int hFile,int irq,int enable); 
   public         native int  Cardremoveinterrupt(int hFile);
   public         native int  Cardconfig8254(int hFile,int counter,int clock,int mode,int direct);
   public         native int  CardInfo(int hFile,IxpciInfo infos);

   public int icpdasundoc(String str1, String str2) {
   	 // Every wrapper from here through setAnalogOut makes a new Ixpci and calls the native on it,
   	 // so no field of the current object goes with the call; the library is not loaded again,
   	 // since the static block has already run.
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.Cardicpdasundoc(str1,str2);
   }

   public int getVersion() {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.Cardgetversion();
   }

   public int open(String devName) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardOpen(devName);
   }

   public void close(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 // The native returns void, so a failed close is not visible to the caller.
   	 t_ixpci.CardClose(hFile);
   }

   public int reset(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardReset(hFile);
   }

   public int setTimeSpan(int hFile, int span) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardTimeSpan(hFile, span);
   }

   public int setPort(int hFile,String regName, int data) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardPortSetting(hFile, regName, data);
   }

   public int setReg(int hFile,String regName, IxpciReg regs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardWritePort(hFile,regName,regs);
   }

   public int getReg(int hFile,String regName) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardReadPort(hFile,regName);
   }

   public int ioctl(int hFile,String cmd,IxpciArg ioargs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.Ixpcictl(hFile,cmd,ioargs);
   }

   public int getInfo(int hFile,IxpciInfo infos) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardInfo(hFile,infos);
   }

   public int getDigitalIn(int hFile,IxpciDio dios) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardDigitalIn(hFile,dios);
   }

   public int setDigitalOut(int hFile,IxpciDio dios) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardDigitalOut(hFile,dios);
   }

   public int getAnalogIn(int hFile,IxpciAio ainstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogIn(hFile,ainstructs);
   }

   public int setAnalogOutPat(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutPat(hFile,aoutstructs);
   }

   public int getAnalogoutPatStatus(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutPatStatus(hFile,aoutstructs);
   }

   public int setAnalogOutPatStart(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutPatStart(hFile,aoutstructs);
   }
   
   public int setAnalogOutPatStop(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutPatStop(hFile,aoutstructs);
   }

   public int setAnalogOutDataStart(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutDataStart(hFile);
   }

   public int setAnalogOutDataStop(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutDataStop(hFile);
   }

   public int setAnalogOutPatAdd(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutPatAdd(hFile,aoutstructs);
   }

   public int setAnalogOutKeepAlive(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutKeepAlive(hFile);
   }

   public int setAnalogOutNoKeepAlive(int hFile) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOutNoKeepAlive(hFile);
   }

   public int setAnalogOut(int hFile,IxpciAio aoutstructs) {
   	 Ixpci t_ixpci = new Ixpci();
   	 return t_ixpci.CardAnalogOut(hFile,aoutstructs);
   }

   /**
    * Read by ixpcicallback in insertion order; the same handler may be added more than once and
    * then runs once per entry, and a null entry makes the callback loop throw.
    */
   private Vector Ixpci_isr_link = new Vector();
   /**
    * Set false by the first registerInterrupt and set back by removeInterrupt.
    */
   private boolean FirstElements = true;

   // only the first registration reaches the driver; later handlers just join the callback list
   public int registerInterrupt(int hFile,int irq,int enable,IxpciIsr ixpciisr) { 
      // Example: registering A, then B, calls the driver once, with A's irq and enable; the list
      // becomes [A, B], A's call returns the driver result and B's returns 0.
      if(FirstElements == true) {
         int hIntwnd = 0;
         // The handler is stored before the driver call, so an interrupt arriving during that
         // call already finds it.
         Ixpci_isr_link.addElement(ixpciisr);
         hIntwnd = Cardregisterinterrupt(hFile,irq,enable);
         // Set whatever the driver returned, so later calls do not retry a failed first
         // registration; only removeInterrupt sets it back.
         FirstElements = false;
         return hIntwnd;
      } else {
         // On this path hFile, irq and enable never reach the driver.
         Ixpci_isr_link.addElement(ixpciisr);
      } 
      return 0;
   }

   /**
    * Undoes the driver side and forgets every handler, so a later registerInterrupt reaches the
    * driver again.
    */
   public int removeInterrupt(int hFile) {
   	 // The list is cleared and the flag reset whatever ret is, so the next registerInterrupt goes
   	 // to the driver again.
   	 int ret = Cardremoveinterrupt(hFile);
   	 Ixpci_isr_link.removeAllElements();
   	 FirstElements = true;
   	 return ret;
   }

   public int setCounter(int hFile,int counter,int clock,int mode,int direct){
   	 // Unlike the wrappers above, this calls the native on this same instance.
   	 return Cardconfig8254(hFile,counter,clock,mode,direct);
   }

   // called from native code when an interrupt fires
   public void ixpcicallback(int hFile) {
      IxpciIsr _icb;
      Enumeration e_func;
      // Walks a copy, so a handler that registers or removes interrupts while running does not
      // change the set being walked; changes apply from the next call. A handler that throws stops
      // the rest.
      e_func = ((Vector)Ixpci_isr_link.clone()).elements();
      while(e_func.hasMoreElements()) {
         _icb = (IxpciIsr)e_func.nextElement();
         _icb.ixpci_isr(hFile);
      }
   }

   /**
    * Empty, so nothing is released when the object is collected; close and removeInterrupt have to
    * be called explicitly.
    */
   protected void finalize()
   {
   }


}
