/*
 * Checks Ixpio against device names of the form /dev/ixpioN, where 0 means success and -1 failure.
 * It follows the same pattern as the Ixpci tests, but analog readings arrive as a double in
 * IxpioAio.value. Helpers open a card and require a positive handle, build analog requests, and
 * record each handler call as name plus handle in calls. Each test opens a different card number.
 */
package com.dralarel.cardio.ixpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each test opens a card of its own. */
public class IxpioTest {
   private final Ixpio card = new Ixpio();
   private final List<String> calls = new ArrayList<String>();

   private int open(int no) {
      int h = card.open("/dev/ixpio" + no);
      assertTrue(h > 0);
      return h;
   }

   private IxpioIsr handler(final String name) {
      return new IxpioIsr() {
         public void ixpio_isr(int hIntwnd) {
            calls.add(name + hIntwnd);
         }
      };
   }

   private void out(int h, int value) {
      IxpioDio dio = new IxpioDio();
      dio.u32 = value;
      assertEquals(0, card.setDigitalOut(h, dio));
   }

   private IxpioAio aio(int channel, char... data) {
      IxpioAio aio = new IxpioAio();
      aio.channel = channel;
      aio.data = data;
      aio.data_size = data.length;
      return aio;
   }

   /**
    * Returns value, the double that getAnalogIn fills in, rather than the raw u32.
    */
   private double in(int h, int channel) {
      IxpioAio aio = aio(channel);
      assertEquals(0, card.getAnalogIn(h, aio));
      return aio.value;
   }

   @Test
   public void openInfoAndClose() {
      // A path of the other driver is refused.
      assertEquals(-1, card.open("/dev/ixpci1"));
      int h = open(1);
      IxpioInfo info = new IxpioInfo();
      assertEquals(0, card.getInfo(h, info));
      assertEquals("/dev/ixpio1", info.name);
      assertEquals(1, info.no);
      card.close(h);
      assertEquals(-1, card.getInfo(h, info));
   }

   @Test
   public void registersIoctlAndIcpdasundoc() {
      int h = open(2);
      IxpioReg reg = new IxpioReg();
      reg.value = 7;
      assertEquals(0, card.setReg(h, "CR", reg));
      IxpioArg arg = new IxpioArg();
      arg.intSendArg = 9;
      // ioctl returns the previous value 7 in intReceiveArg and writes intSendArg 9 into CR.
      assertEquals(0, card.ioctl(h, "CR", arg));
      assertEquals(7, arg.intReceiveArg);
      assertEquals(9, card.getReg(h, "CR"));
      // A plain decimal "12" is accepted, and a null value text gives -1.
      assertEquals(0, card.icpdasundoc("CR", "12"));
      assertEquals(12, card.getReg(h, "CR"));
      assertEquals(-1, card.icpdasundoc("CR", null));
   }

   @Test
   public void digitalOutputAndInput() {
      int h = open(3);
      IxpioDio dio = new IxpioDio();
      dio.channel = 2;
      dio.u32 = 0x80;
      assertEquals(0, card.setDigitalOut(h, dio));
      dio = new IxpioDio();
      dio.channel = 2;
      assertEquals(0, card.getDigitalIn(h, dio));
      assertEquals(0x80, dio.u32);
      // 0x80 fits in u32 and u64 unchanged, but read as a signed byte in u8 it becomes -128.
      assertEquals(-128, dio.u8);
      assertEquals(0x80, dio.u64);
   }

   @Test
   public void analogVoltageAndCurrentOutputAndInput() {
      int h = open(4);
      IxpioAio aio = aio(1);
      aio.value = 2.5;
      assertEquals(0, card.setVoltageOut(h, aio));
      // Voltage output and calibrated current output on channel 1 both read back exactly, with
      // delta 0.
      assertEquals(2.5, in(h, 1), 0);
      aio.value = 12.5;
      assertEquals(0, card.setCalCurrentOut(h, aio));
      assertEquals(12.5, in(h, 1), 0);
      aio.u32 = 300;
      assertEquals(0, card.setAnalogOut(h, aio));
      IxpioAio read = aio(1);
      assertEquals(0, card.getAnalogIn(h, read));
      // A raw u32 write of 300 is reported as 300 in both u32 and value, so no scaling happens
      // between them here.
      assertEquals(300, read.u32);
      assertEquals(300, read.value, 0);
   }

   @Test
   public void patterns() {
      int h = open(5);
      assertEquals(0, card.setAnalogOutPat(h, aio(3, (char) 7, (char) 8)));
      assertEquals(0, card.setAnalogOutPatStart(h, aio(3)));
      // The first read after start returns the first sample 7; status then shows cursor 1 and a
      // running pattern.
      assertEquals(7, in(h, 3), 0);
      IxpioAio status = aio(3);
      assertEquals(0, card.getAnalogOutPatStatus(h, status));
      assertEquals(1, status.data_cur);
      assertEquals(1, status.is);
      assertEquals(0, card.setAnalogOutPatStop(h, aio(3)));
      // Stopping the pattern holds the sample already output, 7, rather than moving on to 8.
      assertEquals(7, in(h, 3), 0);
   }

   @Test
   public void counterAndInterruptsRemovedAndRegisteredAgain() {
      int h = open(6);
      assertEquals(0, card.setCounter(h, 0, 1, 3, 1));
      // The first counter argument is accepted at 0 and refused at -1.
      assertEquals(-1, card.setCounter(h, -1, 1, 3, 1));
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("a")));
      out(h, 1);
      assertEquals(Arrays.asList("a" + h), calls);
      assertEquals(0, card.removeInterrupt(h));
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("b")));
      // Writing 2 after 1 raises the interrupt again, and only the newly registered b gets it,
      // because a was removed.
      out(h, 2);
      assertEquals(Arrays.asList("a" + h, "b" + h), calls);
      assertEquals(0, card.removeInterrupt(h));
   }
}
