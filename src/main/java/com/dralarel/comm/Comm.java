/*
 * Java front end to the native dconjni library for serial-port devices. It defines integer codes
 * for data bits, stop bits, parity and flow control, and declares native methods that each return
 * an int. Every public wrapper forwards its arguments to one native method unchanged and returns
 * that method's result. open and close take a port number. Most other calls pass a caller-owned
 * IoBuf, and the three command calls first unpack their id, command and length from slots of that
 * IoBuf's dwBuf array.
 */
package com.dralarel.comm;

/**
 * 说明：<BR>
 *  <b><font color="red" SIZE="2">功能描述: Comm 类
 * 		</b>
 */
public class Comm {
	static {
		// The library loads in the static initializer, so the natives are bound before any
		// instance exists. If the library cannot be found, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("dconjni");
	}

	/**
	 * 资料位定义
	 *
	 */
	public static final int DATABITS_5 = 5; //5个资料位(Data Bits)
	public static final int DATABITS_6 = 6; //6个资料位(Data Bits)
	public static final int DATABITS_7 = 7; //7个资料位(Data Bits)
	public static final int DATABITS_8 = 8; //8个资料位(Data Bits)

	/**
	 * 停止位定义
	 *
	 */
	public static final int STOPBITS_1 = 1;   			// 一个停止位(Stop Bits)
	public static final int STOPBITS_2 = 2; 				// 二个停止位(Stop Bits)
	/**
	 * One and a half stop bits is coded as 3, so unlike STOPBITS_1 and STOPBITS_2 this value is
	 * not the bit count.
	 */
	public static final int STOPBITS_1_5 = 3; 			// 一个半停止位(Stop Bits)

	/**
	 * 检查位定义
	 *
	 */
	public static final int PARITY_NONE = 0;     // 无检查位(Parity)
	public static final int PARITY_ODD = 1; 		// 单数检查(Parity)
	public static final int PARITY_EVEN = 2; 	   // 双数检查(Parity)
	public static final int PARITY_MARK = 3; 		// Mark(Parity)
	public static final int PARITY_SPACE = 4; 	// Space(Parity)

	/**
	 * 流量控制定义
	 *
	 */
	public static final int FLOWCONTROL_NONE = 0;       	// 无流量控制(Flow Control)
	/**
	 * The flow-control codes are distinct single bits (1, 2, 4, 8), so OR-ing RTSCTS_IN with
	 * RTSCTS_OUT gives 3 and loses neither code.
	 */
	public static final int FLOWCONTROL_RTSCTS_IN = 1; 	// RTS/CTS流量控制(Flow Control)
	public static final int FLOWCONTROL_RTSCTS_OUT = 2; 	// RTS/CTS流量控制(Flow Control)
	public static final int FLOWCONTROL_XONXOFF_IN = 4; 	// Xon/Xoff流量控制(Flow Control)
	public static final int FLOWCONTROL_XONXOFF_OUT = 8; 	// Xon/Xoff流量控制(Flow Control)

	/**
	 * The native open takes the port, baud, data bits, parity and stop code but no flow-control
	 * argument.
	 */
	public native int opencomm(int comm, int baud, int numbits, int parity, int stop);
	public native void closecomm(int comm);

	/**
	 * Natives that take an IoBuf get the caller's own object from the wrappers, so anything they
	 * store in its arrays or strings is visible to the caller after the call returns.
	 */
	public native int digitalin(IoBuf io);
	public native int digitalout(IoBuf io);
   public native int digitaloutreadback(IoBuf io);
   public native int digitalbitout(IoBuf io);
   public native int digitalincounterread(IoBuf io);
   public native int cleardigitalincounter(IoBuf io);
   public native int digitalinlatch(IoBuf io);
   public native int cleardigitalinlatch(IoBuf io);
   public native int setalarmconnect(IoBuf io);
   public native int setalarmlimitvalue(IoBuf io);
   public native int readalarmlimitvalue(IoBuf io);
   public native int clearlatchalarm(IoBuf io);
   public native int readalarmmode(IoBuf io);
   public native int setalarmmode(IoBuf io);
   public native int readalarmstatus(IoBuf io);
   public native int setstartupvalue(IoBuf io);
   public native int readstartupvalue(IoBuf io);
   public native int analogin(IoBuf io);
   public native int analoginall(IoBuf io);
   public native int analogout(IoBuf io);
   public native int analogoutreadback(IoBuf io);
   public native int readconfigstatus(IoBuf io);
   /**
    * Unlike the other IoBuf natives, these three also take an id, a command and a length as
    * separate ints.
    */
   public native int sendreceivecmd(int m_id,int cmd,int sendLen,IoBuf io);
   public native int sendcmd(int m_id,int cmd,int sendLen,IoBuf io);
   public native int receivecmd(int m_id,int cmd,int receiveLen,IoBuf io);

    /**
     * Passes the five settings in the same order and returns the native int unchanged.
     */
    public int open( int com ,
	                 int baud ,
				 	 int numbits, 
				 	 int parity,
				 	 int stop ) {

		return opencomm(com,baud, numbits, parity, stop);

	}
	public void close(int com){
		closecomm(com);
	}
	
	/**
	 * The get/set wrappers below only rename: get maps to a plain or read-prefixed native, and set
	 * maps to the native of the same action, as getAlarmLimitValue calls readalarmlimitvalue.
	 */
	public int getDigitalIn( IoBuf io ){
		return digitalin(io);
	}
	
	public int getDigitalInCounter( IoBuf io ){
		return digitalincounterread(io);
	}
	
	public int setClearDigitalInCounter( IoBuf io ){
		return cleardigitalincounter(io);
	}
	
	public int getDigitalInLatch( IoBuf io ){
		return digitalinlatch(io);
	}
	
	public int setClearDigitalInLatch( IoBuf io ){
		return cleardigitalinlatch(io);
	}
	
	public int setDigitalOut( IoBuf io ){
		return digitalout(io);
	}
	
	public int getDigitalOutReadBack( IoBuf io ){
		return digitaloutreadback(io);
	}
	
	public int setDigitalBitOut( IoBuf io ){
		return digitalbitout(io);
	}
	
	public int setAnalogOut( IoBuf io ){
		return analogout(io);
	}
	
	public int getAnalogOutReadBack( IoBuf io){
		return analogoutreadback(io);
	}
	
	public int getAnalogIn( IoBuf io){
		return analogin(io);
	}
	
	public int getAnalogInAll( IoBuf io){
		return analoginall(io);
	}
	
	public int setAlarmConnect( IoBuf io ){
		return setalarmconnect(io);
	}
	
	public int setAlarmLimitValue( IoBuf io ){
		return setalarmlimitvalue(io);
	}
	
	public int getAlarmLimitValue(  IoBuf io){
		return readalarmlimitvalue(io);
	}
	
	public int setClearLatchAlarm( IoBuf io ){
		return clearlatchalarm(io);
	}
	
	public int getAlarmMode( IoBuf io ){
		return readalarmmode(io);
	}
	
	public int setAlarmMode( IoBuf io ) {
		return setalarmmode(io);
	}
	
	public int getAlarmStatus(IoBuf io ){
		return readalarmstatus(io);
	}
	
	public int setStartUpValue( IoBuf io ){
		return setstartupvalue(io);
	}
	
	public int getStartUpValue(IoBuf io ){
		return readstartupvalue(io);
	}
	
	public int getConfigStatus(IoBuf io ){
		return readconfigstatus(io);
	}
	
	public int getSendReceiveCmd(IoBuf io ){
		// The arguments come from fixed dwBuf slots, so the caller must fill them first: index 0
		// is the id, index 4 the command and index 3 the length. For example, dwBuf[0]=2,
		// dwBuf[3]=6, dwBuf[4]=9 calls sendreceivecmd(2, 9, 6, io). The default IoBuf array has 15
		// slots, so these indexes are in range.
		return sendreceivecmd(io.dwBuf[0],io.dwBuf[4],io.dwBuf[3],io);
	}
	
	public int setSendCmd(IoBuf io ){
		// Uses the same dwBuf layout as getSendReceiveCmd: id at 0, command at 4, length at 3.
		return sendcmd(io.dwBuf[0],io.dwBuf[4],io.dwBuf[3],io);
	}
	
	public int getReceiveCmd(IoBuf io){
		// Reads the same three slots, and slot 3 is passed as the receive length.
		return receivecmd(io.dwBuf[0],io.dwBuf[4],io.dwBuf[3],io);
	}
}
