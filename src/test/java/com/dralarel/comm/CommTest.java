/*
 * Checks Comm against modules reached through IoBuf. In it dwBuf[0] is the COM port, dwBuf[1] the
 * module address, dwBuf[5] a value or channel, dwBuf[7] a bit, channel or returned result, and
 * fBuf[0] an analog value. Port 1 is opened at 9600 baud 8N1 before each test and closed after;
 * other ports are opened inside the tests that use them. Every test uses its own module address,
 * and nonzero returns are error codes, with 24 returned for an out-of-range bit or channel.
 */
package com.dralarel.comm;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommTest {
	private final Comm comm = new Comm();

	@Before
	public void open() {
		assertEquals(0, comm.open(1, 9600, Comm.DATABITS_8, Comm.PARITY_NONE, Comm.STOPBITS_1));
	}

	@After
	public void close() {
		comm.close(1);
	}

	/** A buffer for the module at address addr on COM port 1. */
	private static IoBuf io(int addr) {
		IoBuf io = new IoBuf();
		io.dwBuf[0] = 1;
		io.dwBuf[1] = addr;
		return io;
	}

	private void out(IoBuf io, int value) {
		io.dwBuf[5] = value;
		assertEquals(0, comm.setDigitalOut(io));
	}

	@Test
	public void openAndClose() {
		// Expected codes: 25 for opening port 1 while it is already open, 2 for port 0, 5 when
		// only parity and stop bits are invalid, and 4 for invalid data bits.
		assertEquals(25, comm.open(1, 9600, Comm.DATABITS_8, Comm.PARITY_NONE, Comm.STOPBITS_1));
		assertEquals(2, comm.open(0, 0, 0, 9, 9));
		assertEquals(5, comm.open(2, 9600, Comm.DATABITS_8, 9, 9));
		assertEquals(4, comm.open(2, 9600, 9, Comm.PARITY_NONE, Comm.STOPBITS_1));
		comm.close(1);
		// After close, a call on port 1 fails with 8. Reopening the port keeps the @After close
		// matched with an open port.
		assertEquals(8, comm.getDigitalIn(io(1)));
		assertEquals(0, comm.open(1, 9600, Comm.DATABITS_8, Comm.PARITY_NONE, Comm.STOPBITS_1));
	}

	@Test
	public void digitalOutputBitAndReadBack() {
		IoBuf io = io(2);
		out(io, 0x0F0F);
		io.dwBuf[7] = 4;
		io.dwBuf[8] = 1;
		assertEquals(0, comm.setDigitalBitOut(io));
		io.dwBuf[5] = 0;
		assertEquals(0, comm.getDigitalOutReadBack(io));
		// Setting bit 4 (dwBuf[7]) to 1 (dwBuf[8]) turns 0x0F0F into 0x0F1F, since 0x0F0F | 0x10 =
		// 0x0F1F.
		assertEquals(0x0F1F, io.dwBuf[5]);
		io.dwBuf[7] = 16;
		// Bit 16 is out of range and gives 24.
		assertEquals(24, comm.setDigitalBitOut(io));
	}

	@Test
	public void digitalInput() {
		out(io(3), 0xA5);
		IoBuf in = io(3);
		assertEquals(0, comm.getDigitalIn(in));
		assertEquals(0xA5, in.dwBuf[5]);
		in = io(4);
		assertEquals(0, comm.getDigitalIn(in));
		// Module 4 was never written, so it reads 0 while module 3 returns its 0xA5.
		assertEquals(0, in.dwBuf[5]);
	}

	@Test
	public void counters() {
		IoBuf io = io(5);
		out(io, 1);
		out(io, 0);
		out(io, 3);
		io.dwBuf[5] = 0;
		// The outputs 1, 0, 3 make bit 0 rise twice and bit 1 rise once, so channel 0 counts 2 and
		// channel 1 counts 1.
		assertEquals(0, comm.getDigitalInCounter(io));
		assertEquals(2, io.dwBuf[7]);
		io.dwBuf[5] = 1;
		assertEquals(0, comm.getDigitalInCounter(io));
		assertEquals(1, io.dwBuf[7]);
		assertEquals(0, comm.setClearDigitalInCounter(io));
		// After the clear, the counter of channel 1 (dwBuf[5] is still 1) reads 0.
		assertEquals(0, comm.getDigitalInCounter(io));
		assertEquals(0, io.dwBuf[7]);
		io.dwBuf[5] = 16;
		assertEquals(24, comm.getDigitalInCounter(io));
	}

	private int latch(IoBuf io, int which) {
		io.dwBuf[5] = which;
		assertEquals(0, comm.getDigitalInLatch(io));
		return io.dwBuf[7];
	}

	@Test
	public void latches() {
		IoBuf io = io(6);
		out(io, 1);
		out(io, 2);
		// After writing 1 and then 2, latch 0 reads 1 and latch 1 reads 3; after
		// setClearDigitalInLatch both read 0.
		assertEquals(1, latch(io, 0));
		assertEquals(3, latch(io, 1));
		assertEquals(0, comm.setClearDigitalInLatch(io));
		assertEquals(0, latch(io, 0));
		assertEquals(0, latch(io, 1));
	}

	@Test
	public void analogOutputAndReadBack() {
		IoBuf io = io(7);
		io.dwBuf[5] = 2;
		io.fBuf[0] = 3.5f;
		assertEquals(0, comm.setAnalogOut(io));
		// The readback takes its channel from dwBuf[7], not from dwBuf[5].
		io.dwBuf[7] = 2;
		io.fBuf[0] = 0;
		assertEquals(0, comm.getAnalogOutReadBack(io));
		assertEquals(3.5f, io.fBuf[0], 0);
		io.dwBuf[5] = 8;
		// Channel 8 is out of range and gives 24.
		assertEquals(24, comm.setAnalogOut(io));
	}

	private void analogOut(IoBuf io, int ch, float value) {
		io.dwBuf[5] = ch;
		io.fBuf[0] = value;
		assertEquals(0, comm.setAnalogOut(io));
	}

	@Test
	public void analogInputAndAll() {
		IoBuf io = io(8);
		analogOut(io, 1, 1.25f);
		analogOut(io, 7, -2f);
		io.dwBuf[5] = 1;
		io.fBuf[0] = 0;
		assertEquals(0, comm.getAnalogIn(io));
		assertEquals(1.25f, io.fBuf[0], 0);
		// getAnalogInAll fills fBuf with one value per channel: channel 0, never written, reads 0,
		// and channels 1 and 7 read what was written to them.
		assertEquals(0, comm.getAnalogInAll(io));
		assertEquals(0f, io.fBuf[0], 0);
		assertEquals(1.25f, io.fBuf[1], 0);
		assertEquals(-2f, io.fBuf[7], 0);
	}

	private int status(IoBuf io) {
		assertEquals(0, comm.getAlarmStatus(io));
		return io.dwBuf[7];
	}

	@Test
	public void alarms() {
		IoBuf io = io(9);
		io.dwBuf[5] = 0;
		io.fBuf[0] = 1;
		assertEquals(0, comm.setAlarmLimitValue(io));
		io.dwBuf[5] = 1;
		io.fBuf[0] = 5;
		assertEquals(0, comm.setAlarmLimitValue(io));
		io.fBuf[0] = 0;
		// getAlarmLimitValue reads the limit selected by dwBuf[5], here 1, which holds 5.
		assertEquals(0, comm.getAlarmLimitValue(io));
		assertEquals(5f, io.fBuf[0], 0);
		assertEquals(0, status(io));
		assertEquals(0, comm.getAlarmMode(io));
		assertEquals(0, io.dwBuf[7]);
		io.dwBuf[7] = 3;
		assertEquals(0, comm.setAlarmConnect(io));
		io.dwBuf[5] = 1;
		assertEquals(0, comm.setAlarmMode(io));
		assertEquals(0, comm.getAlarmMode(io));
		// Mode 1 set through dwBuf[5] reads back as 2 in dwBuf[7].
		assertEquals(2, io.dwBuf[7]);
		analogOut(io, 0, 6);
		assertEquals(2, status(io));
		analogOut(io, 0, 3);
		// With an output of 6, above the limit 5, status becomes 2, and it stays 2 after the value
		// drops back to 3.
		assertEquals(2, status(io));
		assertEquals(0, comm.getDigitalOutReadBack(io));
		// The digital readback is 8, which is 1 << 3 and matches the 3 passed to setAlarmConnect.
		assertEquals(8, io.dwBuf[5]);
		// Clearing the latched alarm resets both the status and that digital output to 0.
		assertEquals(0, comm.setClearLatchAlarm(io));
		assertEquals(0, status(io));
		assertEquals(0, comm.getDigitalOutReadBack(io));
		assertEquals(0, io.dwBuf[5]);
		io.dwBuf[5] = 0;
		assertEquals(0, comm.setAlarmMode(io));
		analogOut(io, 0, 0);
		// In mode 0 an output of 0, below the limit 1, gives status 1, and unlike mode 1 it
		// returns to 0 once the value is back at 3.
		assertEquals(1, status(io));
		analogOut(io, 0, 3);
		assertEquals(0, status(io));
	}

	@Test
	public void startUpValues() {
		IoBuf io = io(10);
		io.dwBuf[5] = 3;
		io.fBuf[0] = 2.5f;
		assertEquals(0, comm.setStartUpValue(io));
		io.fBuf[0] = 0;
		assertEquals(0, comm.getStartUpValue(io));
		assertEquals(2.5f, io.fBuf[0], 0);
	}

	@Test
	public void configStatus() {
		assertEquals(0, comm.open(2, 19200, Comm.DATABITS_7, Comm.PARITY_EVEN, Comm.STOPBITS_2));
		IoBuf io = io(11);
		io.dwBuf[0] = 2;
		assertEquals(0, comm.getConfigStatus(io));
		comm.close(2);
		// The values were copied into io before the port was closed: dwBuf[7] holds the module
		// address 11, dwBuf[9] the baud rate and dwBuf[10] the data bits.
		assertEquals(11, io.dwBuf[7]);
		assertEquals(19200, io.dwBuf[9]);
		assertEquals(7, io.dwBuf[10]);
	}

	@Test
	public void rawSendAndReceive() {
		assertEquals(0, comm.open(3, 9600, Comm.DATABITS_8, Comm.PARITY_NONE, Comm.STOPBITS_1));
		IoBuf io = io(12);
		io.dwBuf[0] = 3;
		io.dwBuf[3] = 4;
		io.dwBuf[4] = 33;
		// Receiving on port 3 before anything has been sent returns 15.
		assertEquals(15, comm.getReceiveCmd(io));
		comm.close(3);
		// A new io(12) puts dwBuf[0] back to port 1, so the rest of the test runs on the port
		// opened in @Before.
		io = io(12);
		io.dwBuf[3] = 4;
		io.dwBuf[4] = 33;
		io.szSend = "$01M\r";
		assertEquals(0, comm.setSendCmd(io));
		io.dwBuf[3] = 10;
		assertEquals(0, comm.getReceiveCmd(io));
		// The trailing carriage return of the command sent is not part of szReceive.
		assertEquals("$01M", io.szReceive);
		io.dwBuf[4] = 34;
		// Changing dwBuf[4] from 33 to 34 makes the receive fail with 13.
		assertEquals(13, comm.getReceiveCmd(io));
		io.szSend = "#01";
		// With dwBuf[3] at 10, send-and-receive of the three-character "#01" fails with 10; set to
		// 3, it succeeds and echoes the command.
		assertEquals(10, comm.getSendReceiveCmd(io));
		io.dwBuf[3] = 3;
		assertEquals(0, comm.getSendReceiveCmd(io));
		assertEquals("#01", io.szReceive);
	}
}
