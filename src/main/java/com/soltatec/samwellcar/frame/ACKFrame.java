/*
 * Parses an acknowledgement frame. Bytes 8–9 and 10–11 give the group ID and data ID being
 * answered, each read low byte first, and byte 12 gives the status, read as a signed byte.
 */
package com.soltatec.samwellcar.frame;

public class ACKFrame extends BaseFrame {
	private int miAssociateGroupID; //关联的功能组ID
	private int miAssociateDataID;  //关联的功能ID
	private byte mbyACKStatus = 1; //0 (00H)表示ACK，1 (01H)表示NACK
	public ACKFrame(byte[] byFrame) {
		super(byFrame);
		// Example: bytes 03 00 give 3 + 0*256 = 3.
		miAssociateGroupID = signByteToUnsingByte(byFrame[8]) + signByteToUnsingByte(byFrame[9])*256;
		miAssociateDataID = signByteToUnsingByte(byFrame[10]) + signByteToUnsingByte(byFrame[11])*256;
		mbyACKStatus = byFrame[12];
	}
	
	public int getAssociateGroupId(){
		return miAssociateGroupID;
	}
	
	public int getAssociateDataId(){
		return miAssociateDataID;
	}
	
	public byte getACKStatus(){
		return mbyACKStatus;
	}
}
