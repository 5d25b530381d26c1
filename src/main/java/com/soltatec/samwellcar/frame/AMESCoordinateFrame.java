/*
 * Decodes a touch-coordinate frame from fixed offsets after the base header. It reads four 16-bit
 * values stored low byte first (the map maxima and the touch point), a one-byte action type at
 * offset 16, and a 32-bit timestamp at offsets 17–20, also low byte first.
 */
package com.soltatec.samwellcar.frame;

public class AMESCoordinateFrame extends BaseFrame {
	/**地图中的x坐标最大值（单位：百分比*100）*/
	private int miXMaximum;
	/**地图中的y坐标最大值（单位：百分比*100）*/
	private int miYMaximum;
	/**触摸点的x坐标值（单位：百分比*100）*/
	private int miCoordinateX;
	/**触摸点的y坐标值（单位：百分比*100）*/
	private int miCoordinateY;
	/**触摸事件的类型，类型如下： 
	 * 0：Touch Down（触碰按下） 
	 * 1：Touch Move（触碰按住的情况下滑动） 
	 * 2：Touch outside border（触碰滑出控件的有效区域） 
	 * 3：Touch up（触碰放开）*/
	private int miTouchActionType;
	/**TIME STAMP，时间戳。
	 * 单位为10ms，也就是每当有AME上报
	 * 坐标值时，会把上次上报成功到本次上报的间
	 * 隔时间进行累加，并把累加值上报给CE。
	 * （注，两次上报的间隔时间的取值范围在10ms
	 * 到2550ms之间）*/
	private int miTimeStamp;
	public AMESCoordinateFrame(byte[] byFrame) {
		super(byFrame);
		miXMaximum = signByteToUnsingByte(byFrame[8]) + signByteToUnsingByte(byFrame[9])*256;
		miYMaximum = signByteToUnsingByte(byFrame[10]) + signByteToUnsingByte(byFrame[11])*256;
		miCoordinateX = signByteToUnsingByte(byFrame[12]) + signByteToUnsingByte(byFrame[13])*256;
		miCoordinateY = signByteToUnsingByte(byFrame[14]) + signByteToUnsingByte(byFrame[15])*256;
		// Read as a signed byte with no unsigned conversion, which leaves the listed types 0–3
		// unchanged.
		miTouchActionType = byFrame[16];
		// Example: bytes 0A 00 00 00 give 10. If the top byte is 128 or more, the sum wraps to a
		// negative int.
		miTimeStamp = signByteToUnsingByte(byFrame[17]) + signByteToUnsingByte(byFrame[18])*256 + signByteToUnsingByte(byFrame[19])*256*256 + signByteToUnsingByte(byFrame[20])*256*256*256;
	}
	public int getXMaximum() {
		return miXMaximum;
	}
	public int getYMaximum() {
		return miYMaximum;
	}
	public int getXCoordinate() {
		return miCoordinateX;
	}
	public int getYCoordinate() {
		return miCoordinateY;
	}
	public int getTouchActionType() {
		return miTouchActionType;
	}
	public int getTimeStamp() {
		return miTimeStamp;
	}
}
