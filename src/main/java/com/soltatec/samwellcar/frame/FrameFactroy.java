package com.soltatec.samwellcar.frame;

import org.apache.log4j.Logger;

public class FrameFactroy {
	/**
	 * 
	 * @param byFrame is the Frame bytes
	 * @return if the sepecial  groupid and dataid can't process, return null
	 */
	
	public static BaseFrame getFrameFromByte(byte[] byFrame){
		
		BaseFrame theFrame = null;
		Logger log = Logger.getLogger(FrameDeal.class);
		
		// Anything shorter than 8 bytes cannot hold the head, IDs and tail.
		if(byFrame.length < 8){  //minimum 8 byte
			log.info("frame's length is wrong");
			return null;
		}
		// Head bytes 55 FF give 0x55 + 255*256 = 0xFF55.
		int iFreamHead = (byFrame[0] + BaseFrame.signByteToUnsingByte(byFrame[1])*256);
		// Tail bytes FF 55 give 255 + 0x55*256 = 0x55FF.
		int iTailTokaen = (BaseFrame.signByteToUnsingByte(byFrame[byFrame.length-2]) + byFrame[byFrame.length-1]*256);
		if(0xFF55 != iFreamHead || 0x55FF != iTailTokaen){ // the value of Framehead is 0xFF55, the value of tail is 0x55FF
			log.info("frame's head or tail is wrong");
			return null;
		}
		
		// Parsed once only to read the group and data IDs that pick the subclass.
		BaseFrame frame = new BaseFrame(byFrame);
	
		int iGroupID = frame.getGroupID();
		int iDataID = frame.getDataID();
		if(4 == iGroupID){
			switch(iDataID){
				case 2:  // key value frame
					// A frame too short for its payload throws in its constructor and yields null.
					try{
						theFrame = new KeyValueFrame(byFrame);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				case 3:  // AME version frame
					try{
						theFrame = new CEVersionInfoFrame(byFrame);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				case 0x0001:  // 地图中的坐标信息帧
					try{
						theFrame = new AMESCoordinateFrame(byFrame);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
				case 0x00FF:  //CE有处理，则响应ACK，否则响应NACK
					try{
						theFrame = new ACKFrame(byFrame);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					break;
			}
		}

		// Null for unknown group or data IDs and for frames that failed to parse.
		return theFrame;
	}
	
}
