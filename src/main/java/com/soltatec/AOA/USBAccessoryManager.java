/*
 * Connects to the first attached USB accessory and reports each outcome through the listener. If
 * permission is already held it opens the accessory at once; otherwise it requests permission and
 * polls on the handler until permission is granted. Once open, one file descriptor backs both an
 * input and an output stream. Callers loop on read, which cuts incoming bytes into frames for
 * FrameDeal and keeps any unfinished tail in mbyRest for the next read, while write may come from
 * other threads. disable stops the polling and FrameDeal and closes everything, so a later enable
 * opens the accessory again.
 */
package com.soltatec.AOA;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.soltatec.samwellcar.frame.FrameDeal;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 负责与车机(USB配件, AOA)的连接、读写; 车机发来的帧交给FrameDeal处理
 */
public class USBAccessoryManager {
	private final String TAG = getClass().getSimpleName();
	// 等待用户授权时, 每500ms检查一次权限
	private final int PERMISSION_CHECK_DELAY = 500;

	/**
	 * SUCCESS1 and SUCCESS3 come straight from enable; SUCCESS2, and a failure to open, can also
	 * come from the permission poll long after enable has returned.
	 */
	public enum RETURN_CODES {
		SUCCESS1, // 已有权限, 打开成功
		SUCCESS2, // 授权后打开成功
		SUCCESS3, // 已经打开
		PERMISSION_PENDING,
		ACCESSORIES_LIST_IS_EMPTY,
		FILE_DESCRIPTOR_WOULD_NOT_OPEN
	}

	/**
	 * Called synchronously inside enable for most outcomes; after PERMISSION_PENDING it is called
	 * once more, from the handler's thread, when the poll sees permission.
	 */
	public interface IUSBManagerEnableListener {
		void onCallBack(RETURN_CODES retcode, USBAccessoryManager usbManager);
	}

	private Handler mHandler;
	private int miId;
	private FrameDeal mFrameDeal;
	private Logger mLog = Logger.getLogger(USBAccessoryManager.class);

	private UsbManager mUsbManager;
	private UsbAccessory mAccessory;
	private IUSBManagerEnableListener mListener;
	private ParcelFileDescriptor mFileDescriptor;
	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;
	/**
	 * Set only after both streams exist; while true, enable skips the accessory lookup and answers
	 * SUCCESS3.
	 */
	private boolean mbIsOpen = false;
	// 上次读到的不完整帧, 留到下次读
	private byte[] mbyRest = new byte[0];

	// 等待授权: 有权限后打开配件并回调SUCCESS2
	private Runnable mPermissionCheck = new Runnable() {
		@Override
		public void run() {
			if (mUsbManager.hasPermission(mAccessory)) {
				log("permission granted");
				mListener.onCallBack(openAccessory(RETURN_CODES.SUCCESS2),
						USBAccessoryManager.this);
			} else {
				// Reposts itself, so the check repeats every 500 ms until permission appears or
				// disable removes the callback.
				mHandler.postDelayed(this, PERMISSION_CHECK_DELAY);
			}
		}
	};

	public USBAccessoryManager(Handler handler, int iId, Context context) {
		mHandler = handler;
		miId = iId;
		mFrameDeal = new FrameDeal(context, handler);
	}

	public void enable(Context context, Intent intent,
			IUSBManagerEnableListener listener) {
		log("enable() +++");
		mListener = listener;
		// The listener is stored before this check, so even on an open manager it replaces the one
		// the permission poll will call.
		if (mbIsOpen) {
			listener.onCallBack(RETURN_CODES.SUCCESS3, this);
			return;
		}

		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbAccessory[] accessories = mUsbManager.getAccessoryList();
		if (accessories == null || accessories.length == 0) {
			listener.onCallBack(RETURN_CODES.ACCESSORIES_LIST_IS_EMPTY, this);
			return;
		}

		// Only the first accessory in the list is ever used.
		mAccessory = accessories[0];
		if (mUsbManager.hasPermission(mAccessory)) {
			listener.onCallBack(openAccessory(RETURN_CODES.SUCCESS1), this);
		} else {
			// 授权结果会重新启动ScreenCapService, 但它在连接中不会再调enable, 所以这里自己等
			mUsbManager.requestPermission(mAccessory,
					PendingIntent.getService(context, 0, intent, 0));
			listener.onCallBack(RETURN_CODES.PERMISSION_PENDING, this);
			// Removing first keeps a second enable, made while a request is pending, from starting
			// a second poll loop.
			mHandler.removeCallbacks(mPermissionCheck);
			mHandler.postDelayed(mPermissionCheck, PERMISSION_CHECK_DELAY);
		}
	}

	/**
	 * Returns the success code it is given, so the same path serves the immediate open (SUCCESS1)
	 * and the open after the poll (SUCCESS2).
	 */
	private RETURN_CODES openAccessory(RETURN_CODES success) {
		mFileDescriptor = mUsbManager.openAccessory(mAccessory);
		if (mFileDescriptor == null) {
			log("openAccessory() file descriptor would not open");
			return RETURN_CODES.FILE_DESCRIPTOR_WOULD_NOT_OPEN;
		}

		FileDescriptor fd = mFileDescriptor.getFileDescriptor();
		mInputStream = new FileInputStream(fd);
		mOutputStream = new FileOutputStream(fd);
		// Clearing leftover bytes keeps a partial frame from an earlier connection from being
		// joined to new data.
		mbyRest = new byte[0];
		mbIsOpen = true;
		mFrameDeal.startDeal();
		log("openAccessory() " + success);
		return success;
	}

	/**
	 * 读车机发来的数据, 返回读到的字节数(没有数据、未打开或出错时 <= 0);
	 * 其中完整的帧交给FrameDeal
	 */
	public int read(byte[] buffer) {
		// The local copy keeps the null check and the read on the same stream even if disable
		// clears the field meanwhile.
		FileInputStream in = mInputStream;
		if (in == null) {
			return 0;
		}

		int iLength;
		try {
			// Blocks until data arrives; at end of stream FileInputStream returns -1, which is
			// passed back just like the IOException case.
			iLength = in.read(buffer);
		} catch (IOException e) {
			log("read() exception:" + e.toString());
			return -1;
		}

		if (iLength > 0) {
			findFrames(buffer, iLength);
		}
		return iLength;
	}

	// 帧: 头55 FF, 第6字节组ID, 第7字节数据ID, 第8字节起数据, 校验和, 尾FF 55;
	// 没有长度字段, 所以一帧从头55 FF到第8字节及以后的第一个尾FF 55
	private void findFrames(byte[] buffer, int iLength) {
		// Example: mbyRest is empty and a read gives 07, 55, a 17-byte frame, then 16 bytes of
		// another frame (35 bytes). Indexes 0 and 1 are skipped, and the head at 2 finds its tail
		// at 17, so bytes 2 to 18 go to FrameDeal and iStart becomes 19. The second head finds no
		// tail before the end, so its 16 bytes stay in mbyRest until a later read completes them.
		byte[] data = new byte[mbyRest.length + iLength];
		System.arraycopy(mbyRest, 0, data, 0, mbyRest.length);
		System.arraycopy(buffer, 0, data, mbyRest.length, iLength);

		int iStart = 0;
		while (iStart + 1 < data.length) {
			// The (byte) casts are needed because 0xFF as an int is 255, which no byte equals;
			// 0x55 fits in a byte and needs no cast.
			if (data[iStart] != 0x55 || data[iStart + 1] != (byte) 0xFF) {
				iStart++;
				continue;
			}
			// The tail search starts 8 bytes past the head, so FF 55 among a frame's first 8 bytes
			// counts as content, not as its end.
			int iTail = iStart + 8;
			while (iTail + 1 < data.length
					&& (data[iTail] != (byte) 0xFF || data[iTail + 1] != 0x55)) {
				iTail++;
			}
			if (iTail + 1 >= data.length) {
				break;
			}
			byte[] byFrame = new byte[iTail + 2 - iStart];
			System.arraycopy(data, iStart, byFrame, 0, byFrame.length);
			mFrameDeal.addFrame(byFrame);
			iStart = iTail + 2;
		}

		// With no head at all, iStart stops at the last byte, so only a possible lone 55 is kept
		// and earlier stray bytes are dropped.
		mbyRest = new byte[data.length - iStart];
		System.arraycopy(data, iStart, mbyRest, 0, mbyRest.length);
	}

	/**
	 * 发送数据到车机
	 */
	public synchronized void write(byte[] buffer) {
		// Being synchronized, buffers from different threads are written whole, one after another;
		// a failed write is only logged and the caller is not told.
		FileOutputStream out = mOutputStream;
		if (out == null) {
			return;
		}

		try {
			out.write(buffer);
			out.flush();
		} catch (IOException e) {
			log("write() exception:" + e.toString());
		}
	}

	public void disable() {
		log("disable() +++");
		// Removing the poll first stops it from reopening the accessory after this close.
		mHandler.removeCallbacks(mPermissionCheck);
		mFrameDeal.stopDeal();
		mbIsOpen = false;
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}
			if (mFileDescriptor != null) {
				mFileDescriptor.close();
				mFileDescriptor = null;
			}
		} catch (IOException e) {
			log("disable() exception:" + e.toString());
		}
	}

	/**
	 * 请求车机断开AOA: 组3, 数据4, 没有数据, 校验和00
	 */
	public void sendCloseAOAMessage() {
		// Eleven bytes with the tail at offset 9, past the 8-byte minimum that findFrames uses, so
		// the same cutting rule reads it as one complete frame.
		byte[] byFrame = { 0x55, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x03,
				0x04, 0x00, (byte) 0xFF, 0x55 };
		write(byFrame);
	}

	public void registerAOADisconnectedACKListener(
			FrameDeal.AOADisconnectedACKListener listener) {
		mFrameDeal.registerAOADisconnectACKListener(listener);
	}

	/**
	 * Each line goes to both logcat and log4j, prefixed with miId so that lines from different
	 * instances can be told apart.
	 */
	private void log(String strInfo) {
		Log.i(TAG, "[" + miId + "] " + strInfo);
		mLog.info("[" + miId + "] " + strInfo);
	}
}
