/*
 * Reads three 16-bit values from bytes 8–13, each low byte first: a key code and its low and high
 * parameters.
 */
package com.soltatec.samwellcar.frame;

public class KeyValueFrame extends BaseFrame {
	private int miKeyValue;
	private int miKeyLowPrameter;
	private int miKeyHighPrameter;
	public KeyValueFrame(byte[] byFrame) {
		super(byFrame);
		// Example: bytes 05 01 give 5 + 1*256 = 261, a key code FrameDeal acts on.
		miKeyValue = signByteToUnsingByte(byFrame[8]) + signByteToUnsingByte(byFrame[9])*256;
		miKeyLowPrameter = signByteToUnsingByte(byFrame[10]) + signByteToUnsingByte(byFrame[11])*256;
		miKeyHighPrameter = signByteToUnsingByte(byFrame[12]) + signByteToUnsingByte(byFrame[13])*256;
	}
	public int getKeyValue(){
		return miKeyValue;
	}
	
	public int getKeyLowPrameter(){
		return miKeyLowPrameter;
	}
	
	public int getKeyHighPrameter(){
		return miKeyHighPrameter;
	}
}
