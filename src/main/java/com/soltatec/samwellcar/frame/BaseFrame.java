package com.soltatec.samwellcar.frame;

public class BaseFrame {
	
	protected int miByteCount;
	protected int miFreamHead;

	protected int miGroupID; //byte 6

	protected int miDataID;  //byte 7

	protected int miCheckSum; //check sum, sum of byte 8 up to (but not including) the byte at length-3

	protected int miTailToken ; // TailToken的值总是0x55FF
	
	/**
	 * Head and tail are two little-endian bytes. Group ID comes from byte 6 and data ID from byte
	 * 7, which is read as unsigned.
	 */
	public BaseFrame(byte[] byFrame){
		if(byFrame != null){
			miFreamHead = byFrame[0] + signByteToUnsingByte(byFrame[1])*256;
			miGroupID = byFrame[6];
			miDataID = signByteToUnsingByte(byFrame[7]);
			
		}
		
		caculateCheckSum(byFrame);
		miTailToken = signByteToUnsingByte(byFrame[byFrame.length-2]) + byFrame[byFrame.length-1]*256;
	}
	
	public int getGroupID(){
		return miGroupID;
	}
	
	public int getDataID(){
		return miDataID;
	}

	protected void caculateCheckSum(byte[] byFrame){
		// For a 20-byte frame, this sums the signed values of bytes 8 to 16.
		int iCount = byFrame.length - 3; //check sum over byte 8 up to (but not including) the byte at length-3
		for(int i = 8; i<iCount; i++){
			miCheckSum +=  byFrame[i];
		}
	}
	

	
	/**
	 * Maps -128..-1 to 128..255, so (byte)0xFF becomes 255. Non-negative values are returned
	 * unchanged.
	 */
	public static int signByteToUnsingByte(byte singByte){
		int iValue = singByte;
		if(iValue < 0)
			return iValue+256;
		return iValue;
	}
	
	
}
