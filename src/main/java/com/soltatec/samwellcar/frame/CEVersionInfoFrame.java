/*
 * Copies the 24 bytes at offsets 8–31 as a version and decodes them as US-ASCII. A frame shorter
 * than 32 bytes makes the copy throw, and a decode failure leaves the string empty.
 */
package com.soltatec.samwellcar.frame;

public class CEVersionInfoFrame extends BaseFrame {
	
	private final int AME_VERSION_LENGTH = 24;// can read the AME version as 24byte
	private byte[] mbyteCEProgrameVersion = new byte[24];
	private String mstrAMEVersion = "";
	
	public CEVersionInfoFrame(byte[] byFrame){
		super(byFrame);
		System.arraycopy(byFrame, 8, mbyteCEProgrameVersion, 0, 24);
		try {
			mstrAMEVersion = new String(mbyteCEProgrameVersion, "US-ASCII"); // is 24bytes
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}
	
	public byte[] getCEProgrameVersion(){
		
		// Returns the field's own array, so callers share it.
		return mbyteCEProgrameVersion;
	}
	
	public String getAMEVersion(){
		return mstrAMEVersion;
	}
}
