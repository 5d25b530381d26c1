package com.soltatec.samwellcar.services;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 负责发送视频到卡机
 */
public class SendDataThread extends Thread {
	/**
	 * Frame buffers are rounded up to a whole multiple of this size, 65536 bytes.
	 */
	private final int PACKAGE_SIZE = 256 * 256;

	private final String TAG = this.getClass().getSimpleName();
	
	private int miPrintCount;

	// socket服务
	private volatile Socket socket = null;
	ScreenCapService mservice = null;
	// 发送视频数据socket端口
	OutputStream ou = null;
	InputStream in = null;
	byte[] all;
	int length = 0, count = 0;
	byte[] HeadByte = new byte[22];
	int totalsize = 0;
	byte[] socketByte;
	/**
	 * Cleared by SetSocketStatus(false) to end both the connect retry loop and the frame loop;
	 * volatile so run() sees the change made on another thread.
	 */
	volatile boolean m_bIsSendSocket;

	public SendDataThread(ScreenCapService scService) {
		if (scService != null){
			mservice = scService;
		}
		socketByte = new byte[3];
		socketByte[0] = (byte) 0xff;
		socketByte[1] = 0x02;
		// The third byte holds the service's orientation and is refreshed before every later send.
		socketByte[2] = (byte) mservice.getOrientation();
		
		m_bIsSendSocket = true;
	}

	void SetSocketStatus(boolean b) {
		
		
		if (mservice != null){
			mservice.log("" + TAG + ", SetSocketStatus() b:" + b);
		}
		
		m_bIsSendSocket = b;
		
		// Closing the socket is what unblocks a read waiting in run(): that read throws, the catch
		// block runs and the thread returns.
		if ( m_bIsSendSocket == false){
			if ( socket != null){
				try {
					socket.close();
					socket = null;
					if ( ou != null ){
						ou.close();
						ou = null;
					}
					if ( in != null ){
						in.close();
						in = null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void run() {
		
		mservice.log("" + TAG + ", run() ++++");
		
		while (m_bIsSendSocket) {
			try {
				socket = new Socket();
				// Each attempt waits up to 5 s; on failure the socket is closed and the loop
				// sleeps 2 s before making a new Socket.
				socket.connect(new InetSocketAddress("127.0.0.1", 8000),5000);
				Log.i("","run in step 1 ++++++++ ");
				break;
			} catch (Exception e1) {
				try {
					socket.close();
					sleep(2000);
				} catch (Exception e) {

				}
			}
		}

		try {
			
			// Any header or body read that waits longer than 30 s throws, which ends the thread
			// through the catch block.
			socket.setSoTimeout(1000 * 30);//30 seconds
			ou = socket.getOutputStream();
			in = socket.getInputStream();
			ou.write(socketByte);
			ou.flush();
			while (m_bIsSendSocket) {
				int sizehead = in.read(HeadByte);
				// One read may return fewer than 22 bytes, so it keeps filling the rest of the
				// header until it is full or the stream ends.
				while (sizehead > 0 && sizehead < 22) {
					int iMore = in.read(HeadByte, sizehead, 22 - sizehead);
					if (iMore < 0) {
						break;
					}
					sizehead += iMore;
				}
				if (sizehead < 0) {
					
					mservice.log("" + TAG + ", read head error");
					
					break;
				}
				// Only a full header whose first two bytes are 0x55 and 0xff is accepted; anything
				// else stops the loop.
				if (sizehead != 22
						|| (HeadByte[0] & 0xff) != 0x55
						|| (HeadByte[1] & 0xff) != 0xff) {
					
					mservice.log("" + TAG + ", head is error");
					
					break;
				}
				// Bytes 18 to 21 form a little-endian 32-bit length: 0x10, 0x27, 0x00, 0x00 gives
				// 0x2710 = 10000.
				totalsize = (HeadByte[18]) & 0xff
						| ((HeadByte[19] << 8) & 0xff00)
						| ((HeadByte[20] << 24) >>> 8)
						| (HeadByte[21] << 24);
				// Rejects a negative value (top bit set in byte 21) and any value so large that
				// adding 25 and rounding up to PACKAGE_SIZE would overflow an int.
				if (totalsize < 0
						|| totalsize > Integer.MAX_VALUE - 25 - PACKAGE_SIZE) {
					
					mservice.log("" + TAG + ", head is error");
					
					break;
				}
				// The frame size counts the 22 header bytes already read, so a field of 10000
				// means 10025 bytes in all.
				totalsize = totalsize + 25;

				// 10025 rounds up to one package of 65536 bytes; the whole buffer, padding
				// included, is later written to the accessory.
				if (totalsize % PACKAGE_SIZE == 0) {
					all = new byte[(totalsize / PACKAGE_SIZE) * PACKAGE_SIZE];
				} else {
					all = new byte[((totalsize / PACKAGE_SIZE) + 1)
							* PACKAGE_SIZE];
				}
				System.arraycopy(HeadByte, 0, all, count, sizehead);
				count += sizehead;
				// Reads until the full frame is present; an end of stream leaves count short and
				// the outer loop stops.
				while (count < totalsize) {
					length = in.read(all, count, totalsize - count);
					if (length <= 0) {
						
						mservice.log("" + TAG + ", read body error");
						
						break;
					}
					count += length;
				}
				if (count < totalsize) {
					break;
				}
			
				socketByte[2] = (byte) mservice.getOrientation();
				if (mservice != null) {
					mservice.mAccessoryManager.write(all);
				}
				// count must return to zero because the next header is copied into the buffer at
				// offset count.
				length = 0;
				count = 0;
				
				ou = socket.getOutputStream();
				ou.write(socketByte);
				ou.flush();
				
				sleep(1);
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			
			if ( socket != null ){
				try {
					socket.close();
					socket  = null;
					ou.close();
					in.close();
				} catch (Exception e1) {
					
				}
				
				mservice.log("" + TAG + ", have exception, and close socket");
				
			}else{
				
				mservice.log("" + TAG + ", have exception, need't close socket");
				
				Log.i(TAG, "Exception socket is close");
			}
			return;
		}
		
		mservice.log("" + TAG + ", run() ----");
	}
}
