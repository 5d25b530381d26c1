package com.soltatec.samwellcar.services;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ControlDataThread extends Thread {
	private final String TAG = getClass().getSimpleName();
	private volatile Socket socket = null;

	ScreenCapService mservice = null;
	OutputStream outputStream = null;
	InputStream inputStream = null;

	volatile boolean m_bIsSendSocket;
	byte[] socketByte;

	public ControlDataThread(ScreenCapService service) {
		if (service != null) {
			mservice = service;
		}

		m_bIsSendSocket = true;
	}

	/**
	 * Passing true only sets the flag; it does not reconnect a thread whose run() has already
	 * returned.
	 */
	void SetSocketStatus(boolean bIsSend) {
		m_bIsSendSocket = bIsSend;
		if (!m_bIsSendSocket) {
			m_bIsSendSocket = false;
			if (socket != null) {
				try {
					socket.close();
					socket = null;
					if (outputStream != null) {
						outputStream.close();
						outputStream = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Log.i(TAG, "SetSocketStatus socket close");
			}
		}
	}

	@Override
	public void run() {
		mservice.log("ControlDataThread, run() ++++++");
		while (m_bIsSendSocket) {
			try {

				socket = new Socket();
				socket.connect(new InetSocketAddress("127.0.0.1", 8001), 5000);
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(5 * 1000);
				} catch (Exception e1) {

				}
				continue;
			}
		}

		try {
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			// 版本信息从第8个字节开始，长度24
			byte[] byVersionInfo = new byte[50];
			int iLength = -1;
			try {
				iLength = inputStream.read(byVersionInfo);
				mservice.log("controlDataThread read versioin, iLength:"
						+ iLength);
			} catch (IOException ex) {
				mservice.log("controlDataThread read versioin, exception:"
						+ ex.toString());
			}

			// At least 32 bytes are needed so that the 24-byte version starting at offset 8 is
			// fully present. A short or failed read (-1) skips the broadcast, which
			// ScreenCapService would otherwise store as the binary version.
			if (iLength >= 32) {
				String strVersion = new String(byVersionInfo, 8, 24, "US-ASCII");

				Intent intent = new Intent("action_binary_version");
				intent.putExtra("version", strVersion);
				intent.setPackage(mservice.getPackageName());

				mservice.sendBroadcast(intent);
			}
			byte[] ReadAOAByte = new byte[1024];
			while (m_bIsSendSocket) {
				int length = mservice.mAccessoryManager.read(ReadAOAByte);
				// A non-positive read means no accessory data yet, so the loop sleeps 20 ms
				// instead of spinning.
				if (length > 0) {
					outputStream.write(ReadAOAByte, 0, length);
					outputStream.flush();
				}

				else {
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			if (socket != null) {
				try {
					socket.close();
					socket = null;

					outputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}
		mservice.log("ControlDataThread, run() -----");
	}

}
