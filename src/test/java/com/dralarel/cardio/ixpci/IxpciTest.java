/*
 * Checks Ixpci against device names of the form /dev/ixpciN, where 0 means success and -1 failure,
 * together with the values the card writes back into the request objects. Helpers open a card and
 * require a positive handle, build analog requests, and make handlers that append name plus handle
 * to calls, so tests can check both the order and the number of interrupts. Each test opens a
 * different card number. In these tests a digital output of 1 is what raises the interrupt.
 */
package com.dralarel.cardio.ixpci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each test opens a card of its own. */
public class IxpciTest {
   private final Ixpci card = new Ixpci();
   /**
    * JUnit 4 creates a fresh instance for each test method, so this list starts empty in every
    * test.
    */
   private final List<String> calls = new ArrayList<String>();

   private int open(int no) {
      int h = card.open("/dev/ixpci" + no);
      assertTrue(h > 0);
      return h;
   }

   private IxpciIsr handler(final String name) {
      return new IxpciIsr() {
         public void ixpci_isr(int hIntwnd) {
            calls.add(name + hIntwnd);
         }
      };
   }

   private void out(int h, int value) {
      IxpciDio dio = new IxpciDio();
      dio.u32 = value;
      assertEquals(0, card.setDigitalOut(h, dio));
   }

   /**
    * data_size follows the number of varargs, so aio(2) has an empty array and size 0; the
    * patterns test raises it by hand to force a -1.
    */
   private IxpciAio aio(int channel, char... data) {
      IxpciAio aio = new IxpciAio();
      aio.channel = channel;
      aio.data = data;
      aio.data_size = data.length;
      return aio;
   }

   /**
    * getAnalogIn puts the reading in u32, so this returns the raw value, not a voltage.
    */
   private int in(int h, int channel) {
      IxpciAio aio = aio(channel);
      assertEquals(0, card.getAnalogIn(h, aio));
      return aio.u32;
   }

   @Test
   public void openInfoAndClose() {
      // A card number with no device and a path of the other driver are both refused with -1.
      assertEquals(-1, card.open("/dev/ixpci9"));
      assertEquals(-1, card.open("/dev/ixpio1"));
      int h = open(1);
      IxpciInfo info = new IxpciInfo();
      assertEquals(0, card.getInfo(h, info));
      assertEquals("/dev/ixpci1", info.name);
      assertEquals(1, info.no);
      // irq stays 0 until an interrupt is registered; counterAndInterrupts shows it becomes 5
      // afterwards.
      assertEquals(0, info.irq);
      card.close(h);
      assertEquals(-1, card.getInfo(h, info));
   }

   @Test
   public void registersIoctlAndIcpdasundoc() {
      int h = open(2);
      // setPort writes CR and getReg reads it back; SR, never written, reads 0.
      assertEquals(0, card.setPort(h, "CR", 5));
      assertEquals(5, card.getReg(h, "CR"));
      assertEquals(0, card.getReg(h, "SR"));
      IxpciReg reg = new IxpciReg();
      reg.value = 7;
      assertEquals(0, card.setReg(h, "CR", reg));
      IxpciArg arg = new IxpciArg();
      arg.intSendArg = 9;
      arg.stringSendArg = "x";
      // ioctl returns the old register value 7 in intReceiveArg, echoes the string, and stores
      // intSendArg 9 as the new CR.
      assertEquals(0, card.ioctl(h, "CR", arg));
      assertEquals(7, arg.intReceiveArg);
      assertEquals("x", arg.stringReceiveArg);
      assertEquals(9, card.getReg(h, "CR"));
      // icpdasundoc takes no handle, yet its write shows on the card opened as h. "0x10" is parsed
      // as hex and gives 16, while "1O" does not parse and gives -1.
      assertEquals(0, card.icpdasundoc("CR", "0x10"));
      assertEquals(16, card.getReg(h, "CR"));
      assertEquals(-1, card.icpdasundoc("CR", "1O"));
      assertEquals(0, card.reset(h));
      assertEquals(0, card.getReg(h, "CR"));
   }

   @Test
   public void digitalOutputAndInput() {
      int h = open(3);
      IxpciDio dio = new IxpciDio();
      dio.channel = 1;
      dio.u32 = 0x1FF;
      assertEquals(0, card.setDigitalOut(h, dio));
      dio = new IxpciDio();
      dio.channel = 1;
      assertEquals(0, card.getDigitalIn(h, dio));
      // The 0x1FF read back appears unchanged in u32, u16 and u64; u8 holds only the low byte
      // 0xFF, which reads as -1 once signed.
      assertEquals(0x1FF, dio.u32);
      assertEquals(0x1FF, dio.u16);
      assertEquals(-1, dio.u8);
      assertEquals(0x1FF, dio.u64);
   }

   @Test
   public void analogOutputAndInput() {
      int h = open(4);
      IxpciAio aio = aio(2);
      aio.u32 = 1234;
      assertEquals(0, card.setAnalogOut(h, aio));
      assertEquals(1234, in(h, 2));
      aio.channel = 8;
      // Channel 8 is out of range, and a negative time span is refused.
      assertEquals(-1, card.setAnalogOut(h, aio));
      assertEquals(-1, card.setTimeSpan(h, -1));
   }

   @Test
   public void patterns() {
      int h = open(5);
      // The pattern loads three samples and the add call appends a fourth. Each read after start
      // advances one sample: 10, 20, 30, 40, and then it holds at 40.
      assertEquals(0, card.setAnalogOutPat(h, aio(0, (char) 10, (char) 20, (char) 30)));
      assertEquals(0, card.setAnalogOutPatAdd(h, aio(0, (char) 40)));
      assertEquals(0, card.setAnalogOutPatStart(h, aio(0)));
      assertEquals(Arrays.asList(10, 20, 30, 40, 40), Arrays.asList(in(h, 0), in(h, 0), in(h, 0), in(h, 0), in(h, 0)));
      IxpciAio status = aio(0);
      assertEquals(0, card.getAnalogoutPatStatus(h, status));
      assertEquals(4, status.data_size);
      // data_size reports the four samples loaded, and is reads 0 once the single run has played
      // through.
      assertEquals(0, status.is);
      assertEquals(0, card.setAnalogOutKeepAlive(h));
      assertEquals(0, card.setAnalogOutDataStart(h));
      // After keep-alive and data start, playback wraps, so the fifth read returns 10 again;
      // data_cur 1 and is 1 show it is still running at the second sample.
      assertEquals(Arrays.asList(10, 20, 30, 40, 10), Arrays.asList(in(h, 0), in(h, 0), in(h, 0), in(h, 0), in(h, 0)));
      assertEquals(0, card.getAnalogoutPatStatus(h, status));
      assertEquals(1, status.data_cur);
      assertEquals(1, status.is);
      assertEquals(0, card.setAnalogOutDataStop(h));
      // After stop the channel keeps the last sample played, 10.
      assertEquals(10, in(h, 0));
      IxpciAio tooLong = aio(0, (char) 1);
      tooLong.data_size = 2;
      // A data_size larger than the data array is refused.
      assertEquals(-1, card.setAnalogOutPat(h, tooLong));
   }

   @Test
   public void counterAndInterrupts() {
      int h = open(6);
      assertEquals(0, card.setCounter(h, 2, 0, 5, 0));
      // The first argument is accepted at 2 and refused at 3, and the third argument is accepted
      // at 5 and refused at 6.
      assertEquals(-1, card.setCounter(h, 3, 0, 0, 0));
      assertEquals(-1, card.setCounter(h, 0, 0, 6, 0));
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("a")));
      out(h, 1);
      // Writing 1 twice produces only one handler call; the second write, which does not change
      // the output, raises nothing.
      out(h, 1);
      assertEquals(Arrays.asList("a" + h), calls);
      IxpciInfo info = new IxpciInfo();
      assertEquals(0, card.getInfo(h, info));
      assertEquals(5, info.irq);
      assertEquals(0, card.removeInterrupt(h));
   }

   @Test
   public void handlersInOrderRemovedAndRegisteredAgain() {
      int h = open(7);
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("a")));
      // Two handlers on one handle are both called, in the order they were registered.
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("b")));
      out(h, 1);
      assertEquals(Arrays.asList("a" + h, "b" + h), calls);
      assertEquals(0, card.removeInterrupt(h));
      // After removeInterrupt, further output changes call no handler, so the count stays at 2.
      out(h, 0);
      assertEquals(2, calls.size());
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("c")));
      // Cleared only after c is registered, so any call made during registration is not counted.
      calls.clear();
      out(h, 1);
      assertEquals(Arrays.asList("c" + h), calls);
      assertEquals(0, card.removeInterrupt(h));
   }

   @Test
   public void pendingInterruptReachesHandlerOnRegistration() {
      int h = open(8);
      // The interrupt raised before any handler exists is kept and delivered as soon as a handler
      // is registered.
      out(h, 1);
      assertEquals(0, card.registerInterrupt(h, 5, 1, handler("a")));
      assertEquals(Arrays.asList("a" + h), calls);
      assertEquals(0, card.removeInterrupt(h));
   }
}
