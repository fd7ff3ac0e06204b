/*
 * Checks Slot, whose methods take a slot number and return 0 on success or -1 for an unopened slot
 * or a refused argument. Slot 8 cannot be opened, and slot 7 is valid but never opened, so calls
 * on it fail. The analog tests put an output module in slot 5 and an input module in slot 6, and
 * read each output back through the input module.
 */
package com.dralarel.slot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Slot 7 is never opened; the analog tests put an output module in slot 5 and an input module in slot 6. */
public class SlotTest {
	private final Slot slot = new Slot();

	@Test
	public void openAndClose() {
		assertEquals(0, slot.open(0));
		assertEquals(-1, slot.open(8));
		assertEquals(0, slot.setDigitalOut(0, 0, 1));
		slot.close(0);
		assertEquals(-1, slot.setDigitalOut(0, 0, 1));
		assertEquals(-1, slot.inb(7, 0));
	}

	@Test
	public void portBytes() {
		assertEquals(0, slot.open(1));
		// outb keeps only the low byte, so 0x1AB reads back as 0xAB; port 0x11 next to it stays 0,
		// and the write to unopened slot 7 changes nothing.
		slot.outb(1, 0x10, 0x1AB);
		assertEquals(0xAB, slot.inb(1, 0x10));
		assertEquals(0, slot.inb(1, 0x11));
		slot.outb(7, 0x10, 1);
		assertEquals(-1, slot.inb(7, 0x10));
	}

	@Test
	public void moduleTypeAndChangeOfSlot() {
		assertEquals(0, slot.open(2));
		// The module type is 0 until an init call, and each later init replaces it with that
		// call's number.
		assertEquals(0, slot.getModuleType(2));
		assertEquals(0, slot.init8017(2));
		assertEquals(0x8017, slot.getModuleType(2));
		assertEquals(0, slot.init8024(2));
		assertEquals(0x8024, slot.getModuleType(2));
		assertEquals(0, slot.setChangeToSlot(2));
		assertEquals(-1, slot.setChangeToSlot(7));
	}

	@Test
	public void digitalOutputAndInput() {
		assertEquals(0, slot.open(4));
		// Port 2 keeps all 16 bits of 0xBEEF; port 3 reads 0, and port 4 is refused.
		assertEquals(0, slot.setDigitalOut(4, 2, 0xBEEF));
		assertEquals(0xBEEF, slot.getDigitalIn(4, 2));
		assertEquals(0, slot.getDigitalIn(4, 3));
		assertEquals(-1, slot.setDigitalOut(4, 4, 1));
	}

	private void modules() {
		assertEquals(0, slot.open(5));
		assertEquals(0, slot.open(6));
		assertEquals(0, slot.init8024(5));
		assertEquals(0, slot.init8017(6));
	}

	@Test
	public void analogOutputReadByInputModule() {
		modules();
		assertEquals(0, slot.setVoltageOut(5, 1, 3.5f));
		assertEquals(3.5f, slot.getAnalogIn(6, 1, 0, 0), 0);
		// The same 3.5 V output reads 3.5 with a third argument of 0 and 2.5 with 2.
		assertEquals(2.5f, slot.getAnalogIn(6, 1, 2, 0), 0);
		// 10.5 V is refused, and so is a voltage output to the input-module slot.
		assertEquals(-1, slot.setVoltageOut(5, 1, 10.5f));
		assertEquals(-1, slot.setVoltageOut(6, 1, 1));
		assertEquals(0, slot.setCurrentOut(5, 2, 15));
		assertEquals(15f, slot.getAnalogIn(6, 2, 4, 0), 0);
		assertEquals(-1, slot.setCurrentOut(5, 2, -1));
		// Reading analog input from the output-module slot, or with a third argument of 5, returns
		// -1.
		assertEquals(-1, slot.getAnalogIn(5, 2, 4, 0), 0);
		assertEquals(-1, slot.getAnalogIn(6, 2, 5, 0), 0);
	}

	@Test
	public void readAfterChannelGainMode() {
		modules();
		assertEquals(0, slot.setVoltageOut(5, 3, -2));
		assertEquals(0, slot.setChannelGainMode(6, 3, 3, 0));
		// After setChannelGainMode selects channel 3 with setting 3, the single-argument
		// getAnalogIn reads that channel: an output of -2 reads back as -1.25.
		assertEquals(-1.25f, slot.getAnalogIn(6), 0);
		// Channel 16 is refused.
		assertEquals(-1, slot.setChannelGainMode(6, 16, 0, 0));
	}
}
