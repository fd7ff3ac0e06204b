/*
 * Runs one short sequence against each of the four device classes and prints every return code and
 * value instead of checking it. Comm talks to a module through an IoBuf. Slot drives an analog
 * output module and an analog input module in two slots. Ixpci and Ixpio work on handles returned
 * by open.
 */
import com.dralarel.cardio.ixpci.Ixpci;
import com.dralarel.cardio.ixpci.IxpciDio;
import com.dralarel.cardio.ixpci.IxpciIsr;
import com.dralarel.cardio.ixpio.Ixpio;
import com.dralarel.cardio.ixpio.IxpioAio;
import com.dralarel.comm.Comm;
import com.dralarel.comm.IoBuf;
import com.dralarel.slot.Slot;

/**
 * One short call chain for each class of the library. Run from the project's root after the build:
 * java -Djava.library.path=target -cp target/classes example/Example.java
 */
public class Example {
	public static void main(String[] args) {
		Comm comm = new Comm();
		System.out.println("Comm open COM1: " + comm.open(1, 9600, Comm.DATABITS_8, Comm.PARITY_NONE, Comm.STOPBITS_1));
		IoBuf io = new IoBuf();
		// dwBuf[0] selects COM port 1 and dwBuf[1] module address 2, the same layout CommTest's io
		// helper uses; dwBuf[5] carries the digital value in both directions.
		io.dwBuf[0] = 1;
		io.dwBuf[1] = 2;
		io.dwBuf[5] = 0x55;
		System.out.println("Comm digital out 0x55: " + comm.setDigitalOut(io));
		// Cleared so that the printed value is the one getDigitalIn wrote, not the 0x55 left over
		// from the output call.
		io.dwBuf[5] = 0;
		System.out.println("Comm digital in: " + comm.getDigitalIn(io) + ", value 0x" + Integer.toHexString(io.dwBuf[5]));
		comm.close(1);

		Slot slot = new Slot();
		System.out.println("Slot open 1 and 2: " + slot.open(1) + ", " + slot.open(2));
		// Slot 1 becomes the output module and slot 2 the input module; SlotTest shows that
		// setVoltageOut returns -1 on a slot set up as an input module.
		System.out.println("Slot 1 analog output module: " + slot.init8024(1) + ", slot 2 analog input module: " + slot.init8017(2));
		System.out.println("Slot 1 voltage out 4.2 V: " + slot.setVoltageOut(1, 0, 4.2f));
		System.out.println("Slot 2 analog in: " + slot.getAnalogIn(2, 0, 0, 0) + " V");

		Ixpci ixpci = new Ixpci();
		int h = ixpci.open("/dev/ixpci1");
		System.out.println("Ixpci open /dev/ixpci1: handle " + h);
		// Registered before the digital write because, in IxpciTest, writing 1 is what calls a
		// registered handler.
		ixpci.registerInterrupt(h, 5, 1, new IxpciIsr() {
			public void ixpci_isr(int hIntwnd) {
				System.out.println("Ixpci interrupt from handle " + hIntwnd);
			}
		});
		IxpciDio dio = new IxpciDio();
		dio.u32 = 1;
		System.out.println("Ixpci digital out 1: " + ixpci.setDigitalOut(h, dio));
		System.out.println("Ixpci remove interrupt: " + ixpci.removeInterrupt(h));
		ixpci.close(h);

		Ixpio ixpio = new Ixpio();
		h = ixpio.open("/dev/ixpio1");
		IxpioAio aio = new IxpioAio();
		aio.value = 1.5;
		System.out.println("Ixpio open /dev/ixpio1: handle " + h + ", voltage out 1.5 V: " + ixpio.setVoltageOut(h, aio));
		// Zeroed so the printed value is the one getAnalogIn stored, not the 1.5 used for output.
		aio.value = 0;
		System.out.println("Ixpio analog in: " + ixpio.getAnalogIn(h, aio) + ", value " + aio.value + " V");
		ixpio.close(h);
	}
}
