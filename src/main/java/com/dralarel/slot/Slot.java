/*
 * Java front end to the same dconjni library for slot-addressed hardware, covering slot open and
 * close, byte port input and output, module type, digital groups, analog input with gain and rate,
 * and current or voltage output. Natives take the slot number and the channel, group, port or
 * value as plain arguments. Each public wrapper creates a new Slot, calls the matching native on
 * it, discards it and returns the result.
 */
package com.dralarel.slot;

public class Slot {
	static {
		// Comm loads the same library name, and the second load in the same class loader is
		// ignored.
		System.loadLibrary("dconjni");
	}

	private boolean FirstElements = true;

	public native int SlotOpen(int SlotNo);
	public native void SlotClose(int SlotNo);
	public native int Slotinb(int SlotNo , int PortAddr );
	public native void Slotoutb(int SlotNo , int PortAddr , int Value );
	public native int SlotGetModuleType(int SlotNo );
	public native int SlotChangeToSlot(int SlotNo );

	/**
	 * Digital input comes back as a long, while digital output takes an int value.
	 */
	public native long SlotDigitalIn(int SlotNo, int group );
	public native int SlotDigitalOut(int SlotNo, int group, int Value );

	public native int SlotInit8017H(int SlotNo );
	public native int SlotSetChannelGainMode(int SlotNo, int ch, int gain, int rateidx );
	public native float SlotGetAnalogIn(int SlotNo , int ch, int gain, int rateidx);
	public native float SlotGetCurAdChannelFloatCal(int SlotNo);
	
	public native int SlotInit8024(int SlotNo );	
	public native int SlotCurrentOut(int SlotNo, int ch,float Value);
	public native int SlotVoltageOut(int SlotNo, int ch,float Value);

	/**
	 * A fresh instance receives the call, so nothing stored in this instance reaches the native.
	 */
	public int open( int slot ) {
		return (new Slot()).SlotOpen( slot ) ;
	}
	public void close( int slot ){
		(new Slot()).SlotClose( slot ) ;
	}
	public void outb( int SlotNo , int PortAddr , int Value ){
		(new Slot()).Slotoutb( SlotNo , PortAddr , Value );
	}
	
	public int inb( int SlotNo , int PortAddr ){
		return (new Slot()).Slotinb( SlotNo , PortAddr);
	}
	
	public int getModuleType( int SlotNo ){
		return (new Slot()).SlotGetModuleType( SlotNo );
	}
	
	public int setChangeToSlot( int SlotNo ){
		return (new Slot()).SlotChangeToSlot( SlotNo );
	}
	
	/**
	 * The wrapper keeps the long return type, so the full width reaches the caller.
	 */
	public long getDigitalIn( int SlotNo, int group ){
		return (new Slot()).SlotDigitalIn( SlotNo, group );
	}
	
	public int setDigitalOut( int SlotNo, int group, int Value ){
		return (new Slot()).SlotDigitalOut( SlotNo, group, Value );
	}
	
	/**
	 * Calls the native SlotInit8017H with only the slot number.
	 */
	public int init8017( int SlotNo ){
		return (new Slot()).SlotInit8017H( SlotNo );
	}
	
	public int setChannelGainMode( int SlotNo, int ch, int gain, int rateidx ){
		return (new Slot()).SlotSetChannelGainMode( SlotNo, ch, gain, rateidx );		
	}
	
	/**
	 * This four-argument overload passes the channel, gain and rate index on every read.
	 */
	public float getAnalogIn( int SlotNo, int ch, int gain, int rateidx ){
		return (new Slot()).SlotGetAnalogIn( SlotNo, ch, gain, rateidx );
	}
	
	/**
	 * This overload calls a different native that takes only the slot number, so no channel, gain
	 * or rate is passed.
	 */
	public float getAnalogIn( int SlotNo ){
		return (new Slot()).SlotGetCurAdChannelFloatCal( SlotNo );
	}
	
	public int init8024( int SlotNo ){
		return (new Slot()).SlotInit8024( SlotNo );		
	}
	
	/**
	 * The current value is passed as a float for one channel. The int result comes back unchanged.
	 */
	public int setCurrentOut( int SlotNo, int ch,float Value){
		return (new Slot()).SlotCurrentOut( SlotNo, ch, Value );
	}
	
	public int setVoltageOut( int SlotNo, int ch,float Value){
		return (new Slot()).SlotVoltageOut( SlotNo, ch, Value );
	}

	protected void finalize() {
	}
}
