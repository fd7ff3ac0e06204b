/*
 * Mutable argument holder for Comm's natives, with 15-slot int and float arrays.
 */
package com.dralarel.comm;

public class IoBuf {
	public int[] dwBuf;
	public float[] fBuf;
	public String szSend;
	public String szReceive;
	public int wT;

	public IoBuf(){
		dwBuf = new int[15];
		fBuf = new float[15];
	}	

}
