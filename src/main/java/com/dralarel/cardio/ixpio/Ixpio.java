/*
 * Java front end to a native card I/O library that differs from the Ixpci one only in its record
 * types, in lacking reset and time span calls, and in adding voltage and current output calls. The
 * static block loads the library, the natives declare its entry points, and the public wrappers
 * pass an int hFile and an Ixpio record object through. Except for close, each wrapper returns the
 * native int unchanged. The only instance state is the interrupt handler list and its first-call
 * flag, set by registerInterrupt, cleared by removeInterrupt and read by ixpiocallback.
 */
package com.dralarel.cardio.ixpio;

import java.util.Enumeration;
import java.util.Vector;

public class Ixpio  {
   static {
      // Runs once, at class initialization; if the library cannot be loaded, class initialization
      // fails and no native call here can run.
      System.loadLibrary("dconjni");
   }

   /**
    * Being public, these can be called directly; doing so with Cardregisterinterrupt or
    * Cardremoveinterrupt bypasses the handler list and flag below.
    */
   public         native int  Cardicpdasundoc(String str1,String str2);
   public         native int  Cardgetversion(); 
   public         native int  CardOpen(String devName); 
   public         native void CardClose(int hFile); 
   public         native int  CardPortSetting(int hFile,String regName, int data); 
   public         native int  CardWritePort(int hFile,String regName, IxpioReg regs); 
   public         native int  CardReadPort(int hFile,String regName); 
   public         native int  CardDigitalIn(int hFile,IxpioDio dios); 
   public         native int  CardDigitalOut(int hFile,IxpioDio dios); 
   public         native int  CardAnalogIn(int hFile,IxpioAio ainstructs); 
   public         native int  CardAnalogOutPat(int hFile,IxpioAio aoutstructs); 
   public         native int  CardAnalogOutPatAdd(int hFile,IxpioAio aoutstructs); 
   public         native int  CardAnalogOutPatStart(int hFile,IxpioAio aoutstructs); 
   public         native int  CardAnalogOutPatStop(int hFile,IxpioAio aoutstructs); 
   public         native int  CardAnalogOutDataStart(int hFile); 
   public         native int  CardAnalogOutDataStop(int hFile); 
   public         native int  CardAnalogOut(int hFile,IxpioAio aoutstructs); 
   public         native int  CardVoltageOut(int hFile,IxpioAio aoutstructs); 
   public         native int  CardCalVoltageOut(int hFile,IxpioAio aoutstructs); 
   public         native int  CardCurrentOut(int hFile,IxpioAio aoutstructs); 
   public         native int  CardCalCurrentOut(int hFile,IxpioAio ainstructs); 
   public         native int  CardAnalogOutPatStatus(int hFile,IxpioAio aoutstructs); 
   public         native int  CardAnalogOutKeepAlive(int hFile);
   public         native int  CardAnalogOutNoKeepAlive(int hFile); 
   public         native int  Ixpioctl(int hFile,String cmd,IxpioArg ioargs); 
   public         native int  Cardregisterinterrupt(int hFile,int irq,int enable); 
   public         native int  Cardremoveinterrupt(int hFile);
   public         native int  Cardconfig8254(int hFile,int counter,int clock,int mode,int direct);
   public         native int  CardInfo(int hFile,IxpioInfo infos);

   public int icpdasundoc(String str1, String str2) {
   	 // Every wrapper from here through setCalCurrentOut makes a new Ixpio and calls the native on
   	 // it, so no field of the current object goes with the call; the library is not loaded again.
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.Cardicpdasundoc(str1,str2);
   }

   public int getVersion() {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.Cardgetversion();
   }

   public int open(String devName) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardOpen(devName);
   }

   public void close(int hFile) {
   	 Ixpio t_ixpio = new Ixpio();
   	 // The native returns void, so a failed close is not reported to the caller.
   	 t_ixpio.CardClose(hFile);
   }

   public int setPort(int hFile,String regName, int data) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardPortSetting(hFile, regName, data);
   }

   public int setReg(int hFile,String regName, IxpioReg regs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardWritePort(hFile,regName,regs);
   }

   public int getReg(int hFile,String regName) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardReadPort(hFile,regName);
   }

   public int ioctl(int hFile,String cmd,IxpioArg ioargs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.Ixpioctl(hFile,cmd,ioargs);
   }

   public int getInfo(int hFile,IxpioInfo infos) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardInfo(hFile,infos);
   }

   public int getDigitalIn(int hFile,IxpioDio dios) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardDigitalIn(hFile,dios);
   }

   public int setDigitalOut(int hFile,IxpioDio dios) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardDigitalOut(hFile,dios);
   }

   public int getAnalogIn(int hFile,IxpioAio ainstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogIn(hFile,ainstructs);
   }

   public int setAnalogOutPat(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutPat(hFile,aoutstructs);
   }

   public int getAnalogOutPatStatus(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutPatStatus(hFile,aoutstructs);
   }
   
   public int setAnalogOutPatStart(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutPatStart(hFile,aoutstructs);
   }

   public int setAnalogOutPatStop(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutPatStop(hFile,aoutstructs);
   }

   public int setAnalogOutDataStart(int hFile) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutDataStart(hFile);
   }

   public int setAnalogOutDataStop(int hFile) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutDataStop(hFile);
   }

   public int setAnalogOutPatAdd(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutPatAdd(hFile,aoutstructs);
   }

   public int setAnalogOutKeepAlive(int hFile) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutKeepAlive(hFile);
   }

   public int setAnalogOutNoKeepAlive(int hFile) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOutNoKeepAlive(hFile);
   }

   public int setAnalogOut(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardAnalogOut(hFile,aoutstructs);
   }

   /**
    * The voltage, calibrated voltage, current and calibrated current outputs take the same
    * IxpioAio record; which fields each native reads is decided in the library, and each result is
    * returned as is.
    */
   public int setVoltageOut(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardVoltageOut(hFile,aoutstructs);
   }
   
   public int setCalVoltageOut(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardCalVoltageOut(hFile,aoutstructs);
   }

   public int setCurrentOut(int hFile,IxpioAio aoutstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardCurrentOut(hFile,aoutstructs);
   }

   public int setCalCurrentOut(int hFile,IxpioAio ainstructs) {
   	 Ixpio t_ixpio = new Ixpio();
   	 return t_ixpio.CardCalCurrentOut(hFile,ainstructs);
   }

   public int setCounter(int hFile,int counter,int clock,int mode,int direct){
   	 // Calls the native on this instance instead of a new one; the result comes back unchanged.
   	 return Cardconfig8254(hFile,counter,clock,mode,direct);
   }

   /**
    * Handler list in insertion order; duplicates are kept and each entry runs once per interrupt,
    * and a null entry makes the callback loop throw.
    */
   private Vector Ixpio_isr_link = new Vector();
   /**
    * Set false by the first registerInterrupt and set back by removeInterrupt.
    */
   private boolean FirstElements = true;
   // only the first registration reaches the driver; later handlers just join the callback list
   public int registerInterrupt(int hFile,int irq,int enable,IxpioIsr ixpioisr) { 
      // Example: registering A, then B, calls the driver once, with A's irq and enable; the list
      // is [A, B], A's call returns the driver result and B's returns 0.
      if(FirstElements == true) {
         int hIntwnd = 0;
         // Stored before the driver call, so an interrupt arriving during that call already finds
         // the handler.
         Ixpio_isr_link.addElement(ixpioisr);
         hIntwnd = Cardregisterinterrupt(hFile,irq,enable);
         // Set regardless of the driver's result, so a failed first registration is not retried
         // until removeInterrupt.
         FirstElements = false;
         return hIntwnd;
      } else {
         // Here hFile, irq and enable never reach the driver.
         Ixpio_isr_link.addElement(ixpioisr);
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
      Ixpio_isr_link.removeAllElements();
      FirstElements = true;
      return ret;
   }

   // called from native code when an interrupt fires
   public void ixpiocallback(int hFile) {
      IxpioIsr _icb;
      Enumeration e_func;
      // Prints a line to standard output on every call, before any handler runs.
      System.out.println("Ixpiocallback called bak!!"+hFile);
      
      // Walks a copy, so handlers that register or remove interrupts during the loop do not change
      // this pass; a handler that throws stops the ones after it.
      e_func = ((Vector)Ixpio_isr_link.clone()).elements();
      while(e_func.hasMoreElements()) {
          _icb = (IxpioIsr)e_func.nextElement();
            _icb.ixpio_isr(hFile);
      }
   }

   /**
    * Empty, so collection releases nothing; close and removeInterrupt must be called explicitly.
    */
   protected void finalize()
   {
   }


}
