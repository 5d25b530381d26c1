/*
 * Runs as a foreground service that owns the AOA connection to the accessory and the two data
 * threads built on it. A start command or a bound client calls startNewAOAConnected, which creates
 * the USBAccessoryManager and asks it to enable. The permission callback then launches
 * MainActivity and starts SendDataThread and ControlDataThread, or tears everything down.
 * Connection state lives in mAOAConnectedStatus, which is changed under mMyLock and reset by
 * stopScreenCap. UsbHanler applies orientation and activity-switch messages, and MyReceiver tracks
 * USB cable state, accessory detach and version strings.
 */
package com.soltatec.samwellcar.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.soltatec.AOA.USBAccessoryManager;
import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.frame.CommMessage;
import com.soltatec.samwellcar.frame.FrameDeal;
import com.soltatec.samwellcar.orientationchange.OrientaionChangeHelper;
import com.soltatec.samwellcar.ui.MainActivity;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ScreenCapService extends Service implements
		FrameDeal.AOADisconnectedACKListener {
	private final String TAG = getClass().getSimpleName();
	private SendDataThread mSendDataThread = null;
	private ControlDataThread mControlDataThread = null;
	public enum AOAConnectStatus{
		ENUM_AOA_DISCONNECTED,
		ENUM_AOA_CONNECTING,
		ENUM_AOA_CONNECTED,
		ENUM_AOA_UNKNOW
	};
	/**
	 * Moves DISCONNECTED to CONNECTING (new attempt or pending permission), then to CONNECTED on
	 * permission success, and back to DISCONNECTED in stopScreenCap or on a failed enable.
	 */
	private AOAConnectStatus mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_DISCONNECTED;
	private PowerManager.WakeLock mScreenPowerLock;

	/**
	 * Created once in startNewAOAConnected and read by ControlDataThread for accessory bytes;
	 * onDestroy sets it to null.
	 */
	public USBAccessoryManager mAccessoryManager;

	private ScreenCapManager mscreencapManager = new ScreenCapManager();

	public Logger mLog;

	/**
	 * Guards the connection status and the two thread references, which the permission callback,
	 * binder methods and broadcast handlers all change.
	 */
	private Object mMyLock = new Object();

	private MyReceiver mReceiver;
	boolean mbIsEnable = false;
	private boolean mbUsbConnected = false;

	// 竖屏
	public static final int NORMAL_PORTRAIT = 0;
	// 右横屏
	public static final int RIGHT_LANDSCAPE = 1;
	// 反向竖屏
	public static final int OVER_PORTRAIT = 2;
	// 左横屏
	public static final int LEFT_LANDSCAPE = 3;
	// 未知
	public static final int ORIENTATION_UNKONW = -1;

	/* AOA的版本信息 */
	private String mstrAMEVersion;
	private String mstrBinaryVersion;

	private USBAccessoryManager.IUSBManagerEnableListener mUsbRequestPermissionListener = new USBAccessoryManager.IUSBManagerEnableListener() {
		@Override
		public void onCallBack(USBAccessoryManager.RETURN_CODES retcode,
				USBAccessoryManager usbManager) {
			log("Enable USB retcode:" + retcode.toString());
			// Any of the three success codes counts as connected. MainActivity needs
			// FLAG_ACTIVITY_NEW_TASK because it is started from the application context, not an
			// activity.
			if (USBAccessoryManager.RETURN_CODES.SUCCESS1 == retcode
					|| USBAccessoryManager.RETURN_CODES.SUCCESS2 == retcode
					|| USBAccessoryManager.RETURN_CODES.SUCCESS3 == retcode) 
			{
				
				Intent intent = new Intent();
				
				intent.setClass(getApplicationContext(),
				MainActivity.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				synchronized (mMyLock) {
					mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_CONNECTED;

					if (mscreencapManager != null) {
						mscreencapManager.startScreenCapThread();
					}
				}
			} 
			else if (USBAccessoryManager.RETURN_CODES.PERMISSION_PENDING == retcode)
			{
				synchronized (mMyLock) {
					mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_CONNECTING;
				}
			} 
			else 
			{
				// Any other code is a failure. stopScreenCap runs while the status is normally
				// still CONNECTING, so it really stops the threads and disables the accessory;
				// setting DISCONNECTED first would make it return early.
				if (mscreencapManager != null) 
				{
					mscreencapManager.stopScreenCap();
				}
				synchronized (mMyLock) 
				{
					mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_DISCONNECTED;
				}
			}
			
			log(TAG + " onCallBack() mAOAConnectedStatus:"
					+ mAOAConnectedStatus.toString());
		}
	};

	/**
	 * Binder returned by onBind and also used by the service itself; its methods read and change
	 * the outer service's fields directly.
	 */
	public class ScreenCapManager extends Binder {
		public void printLog(String strInfo) {
			log(strInfo);
		}

		private OrientationEventListener mOrientationListener;

		public void enaleOrientationListener(boolean bIsEnable) 
		{
			// mbIsEnable decides whether getOrientation uses the sensor value or the display
			// rotation. The listener is built once and only enabled or disabled afterwards.
			mbIsEnable = bIsEnable;
			if (mOrientationListener == null) {
				// 把传感器的角度换成与Surface.ROTATION_*一致的方向
				mOrientationListener = new OrientationEventListener(ScreenCapService.this) {
					@Override
					public void onOrientationChanged(int orientation) {
						if (orientation == ORIENTATION_UNKNOWN) {
							return;
						}
						// Buckets the sensor angle into quarters centred on 0, 90, 180 and 270
						// degrees. For example, 100 falls in 45..134 and becomes LEFT_LANDSCAPE
						// (3), and 300 falls in 225..314 and becomes RIGHT_LANDSCAPE (1).
						if (orientation >= 315 || orientation < 45) {
							miOrientation = NORMAL_PORTRAIT;
						} else if (orientation < 135) {
							miOrientation = LEFT_LANDSCAPE;
						} else if (orientation < 225) {
							miOrientation = OVER_PORTRAIT;
						} else {
							miOrientation = RIGHT_LANDSCAPE;
						}
					}
				};
			}
			if (bIsEnable) {
				mOrientationListener.enable();
			} else {
				mOrientationListener.disable();
			}
		}

		public USBAccessoryManager getUsbAccessoryManager() {
			return mAccessoryManager;
		}

		public void sendAOAMesssageTest() {
			if (mAccessoryManager != null) {
				log("sendAOAMessageTest");
				mAccessoryManager.sendCloseAOAMessage();
			}
		}

		public String getAMEVersion() {
			return mstrAMEVersion;
		}
		
		public String getBinaryVersion() {
			return mstrBinaryVersion;
		}

		public AOAConnectStatus getAOAConnectStatus() {
			return mAOAConnectedStatus;
		}

		public boolean getUsbConnected() {
			return mbUsbConnected;
		}

		public void setScreenPower(boolean bIsKeepOn) {
			if (mScreenPowerLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mScreenPowerLock = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, TAG);
				// The lock is not reference counted, so repeated acquire calls need only one
				// release. The isHeld check skips release when the lock is not held.
				mScreenPowerLock.setReferenceCounted(false);
			}
			synchronized (mScreenPowerLock) {
				if (bIsKeepOn) {
					mScreenPowerLock.acquire();

				} else if (mScreenPowerLock.isHeld()) {
					mScreenPowerLock.release();
				}
			}
		}

		public void startNewAOAConnected() {
			Log.i(TAG, "startNewAOAConnected() mAOAConnectedStatus:"
					+ mAOAConnectedStatus.toString());
			synchronized (mMyLock) {
				log("startNewAOAConnected() create new conection");
				// Only a fully disconnected service starts a new attempt; CONNECTING or CONNECTED
				// just logs. The accessory manager is created once and reused, with this service
				// registered for disconnect acknowledgements and mUsbHandler for its messages.
				if (mAOAConnectedStatus == AOAConnectStatus.ENUM_AOA_DISCONNECTED) {
					mscreencapManager.stopScreenCap();
					mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_CONNECTING;
					if (mAccessoryManager == null) {
						mAccessoryManager = new USBAccessoryManager(mUsbHandler,
								0, ScreenCapService.this);
						mAccessoryManager
								.registerAOADisconnectedACKListener(ScreenCapService.this);
					}

					Intent intentTemp = new Intent();
					intentTemp.setClass(getApplicationContext(),
							ScreenCapService.class);
					/* 开始AOA连接 */
					mAccessoryManager.enable(getApplicationContext(),
							intentTemp, mUsbRequestPermissionListener);
				} else {
					log("startNewAOAConnected() AOA have connected");
				}
			}

		}

		public void startScreenCapThread() {

			synchronized (mMyLock) {
				log("startScreenCapThread() +++++");
				// A thread that is still alive is reused by setting its flag back to true. A dead
				// or missing one is replaced, since a Thread cannot be started twice.
				if (mSendDataThread == null || !mSendDataThread.isAlive()) {
					Log.w("start", "startScreenCapThread() ");
					mSendDataThread = new SendDataThread(ScreenCapService.this);
					mSendDataThread.start();
				} else {
					mSendDataThread.SetSocketStatus(true);
				}

				if (mControlDataThread == null || !mControlDataThread.isAlive()) {
					mControlDataThread = new ControlDataThread(ScreenCapService.this);
					mControlDataThread.start();
				} else {
					mControlDataThread.SetSocketStatus(true);
				}
				log("startScreenCapThread() ------");
			}
		}

		public void stopScreenCap() {
			log("stopScreenCap() ++++++");
			synchronized (mMyLock) {
				log("stopScreenCap() mAOAConnectedStatus:"
						+ mAOAConnectedStatus);
				// Setting DISCONNECTED first makes later calls (detach broadcast, disconnect ACK,
				// onDestroy) return early, so teardown runs once per connection. The threads are
				// told to close their sockets and are then dropped, so the next
				// startScreenCapThread creates new ones.
				if (mAOAConnectedStatus == AOAConnectStatus.ENUM_AOA_DISCONNECTED) {
					log("stopScreenCap() AOA have been disconnected");
					return;
				} else {
					mAOAConnectedStatus = AOAConnectStatus.ENUM_AOA_DISCONNECTED;
					if (mSendDataThread != null) {
						mSendDataThread.SetSocketStatus(false);
						mSendDataThread = null;
					}
					if (mControlDataThread != null) {
						mControlDataThread.SetSocketStatus(false);
						mControlDataThread = null;
					}
					if (mAccessoryManager != null) {
						mAccessoryManager.disable();
					}
					log("stopScreenCap() end");
				}
			}
			log("stopScreenCap() --------");
		}
	}

	/**
	 * Handles messages posted to mUsbHandler, which the accessory manager receives in its
	 * constructor. The handler is created in onCreate, so it runs on the main looper.
	 */
	private class UsbHanler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 切换屏幕方向
			case CommMessage.MS_ORIENTATION_CHANGE: {
				log("cur orientation:"
						+ OrientaionChangeHelper.miCurOrientation);

				// Toggles the forced orientation. When landscape is forced, the overlay gives way
				// to the sensor mode matching how the device is held; otherwise landscape is
				// forced. Example: forced landscape with the device upright (NORMAL_PORTRAIT)
				// leads to ORIENTATION_SENSOR_PORTRAIT.
				if (OrientaionChangeHelper.miCurOrientation == OrientaionChangeHelper.ORIENTATION_LANDSCAPE) 
				{
					log("change to portrait");

					if (getOrientation() == RIGHT_LANDSCAPE	|| getOrientation() == LEFT_LANDSCAPE) 
					{
						OrientaionChangeHelper.setOrientation(ScreenCapService.this,OrientaionChangeHelper.ORIENTATION_SENSOR_LANSCAPE);
					} 
					else if (getOrientation() == NORMAL_PORTRAIT|| getOrientation() == OVER_PORTRAIT) 
					{
						OrientaionChangeHelper.setOrientation(ScreenCapService.this,OrientaionChangeHelper.ORIENTATION_SENSOR_PORTRAIT);
					}
				} 
				else 
				{
					log("change to landscape");

					OrientaionChangeHelper
							.setOrientation(
									ScreenCapService.this,
									OrientaionChangeHelper.ORIENTATION_LANDSCAPE);
				}
			}
				break;
			// 回到本程序界面
			case CommMessage.MS_SWITCH_TO_CAR_MAINACTIVITY: {
		        PackageManager packageManager = getPackageManager();
		        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
		        startActivity(intent);
			}
			break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	private UsbHanler mUsbHandler;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()+++");
		// Must run before anything that logs, because it creates mLog, which log() uses.
		startRecordLog();
		
		mUsbHandler = new UsbHanler();
	

		mLog.info("onCreate() +++++");

		Notification notification = new Notification(R.drawable.ic_launcher,
				getString(R.string.app_name), System.currentTimeMillis());

		PendingIntent pendingintent = PendingIntent.getActivity(
				ScreenCapService.this, 0, new Intent(this, MainActivity.class), 0);

		// 点击状态栏的图标出现的提示信息设置

		notification.setLatestEventInfo(this, "车机互联", "请保持程序在后台运行",
				pendingintent);

		// Puts the service in the foreground with a notification that opens MainActivity when
		// tapped.
		startForeground(273, notification);// 成为前台进程 与反前台进程相反 前台进程主动给用户提示的进程
		
		// The receiver is registered once and listens for USB state, accessory attach and detach,
		// and the two version broadcasts, including the one ControlDataThread sends.
		if (mReceiver == null) {
			mReceiver = new MyReceiver();

			// 创建IntentFilter
			IntentFilter filter = new IntentFilter();

			filter.addAction("android.hardware.usb.action.USB_STATE");
			filter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
			filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
			filter.addAction("action_ame_version");
			filter.addAction("action_binary_version");

			registerReceiver(mReceiver, filter);
		}
		Log.d(TAG, "onCreate()----");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "onStartCommand()+++");
		// A null intent skips the AOA start. The extra defaults to true, so a plain start request
		// connects unless it passes bNeedStartAOA=false.
		if (intent != null) {
			boolean bNeedStartAOA = intent.getBooleanExtra("bNeedStartAOA",
					true);
			log("onStartCommand() need startAOA:" + (bNeedStartAOA ? 1 : 0));

			if (bNeedStartAOA) {

				if (mscreencapManager != null) {
					mscreencapManager.startNewAOAConnected();
				}
			}
		}
		Log.d(TAG, "onStartCommand()----");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		log("onDestroy() ++++");

		// Teardown stops the data threads and disables the accessory, releases a held wake lock,
		// and unregisters the receiver registered in onCreate.
		if (mscreencapManager != null) {
			mscreencapManager.stopScreenCap();
			mAccessoryManager = null;
		}
		if (mScreenPowerLock != null && mScreenPowerLock.isHeld()) {
			mScreenPowerLock.release();
		}

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		log("onDestroy() ----");

		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		log("onTaskRemoved()");
		// Removing the app's task stops the service, which leads to onDestroy.
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mscreencapManager;
	}

	@Override
	public void onReciveAOADisConnectedAck() {
		// The accessory acknowledged the disconnect, so the same once-only teardown as a detach
		// runs.
		if (mscreencapManager != null) {
			mscreencapManager.stopScreenCap();
		}
	}

	/**
	 * Writes each message both to logcat and to the log4j file set up in startRecordLog.
	 */
	public void log(String strInfo) {
		Log.i(TAG, strInfo);
		mLog.info(strInfo);
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "onReceive() +++++");

			String strAction = intent.getAction();

			if (strAction.equals("android.hardware.usb.action.USB_STATE")) {

				boolean bIsConnected = intent.getBooleanExtra("connected",
						false);
				// The connected extra is kept for getUsbConnected. On unplugging, a forced
				// orientation is released to the sensor mode matching the current one, so the
				// device does not stay locked.
				mbUsbConnected = bIsConnected;
				if (bIsConnected) {
					log("usb attached");
				} else {
					log("usb detached");
				
					if (getOrientation() == RIGHT_LANDSCAPE
							|| getOrientation() == LEFT_LANDSCAPE) {
						OrientaionChangeHelper
								.setOrientation(
										ScreenCapService.this,
										OrientaionChangeHelper.ORIENTATION_SENSOR_LANSCAPE);

					} else if (getOrientation() == NORMAL_PORTRAIT
							|| getOrientation() == OVER_PORTRAIT) {
						OrientaionChangeHelper
								.setOrientation(
										ScreenCapService.this,
										OrientaionChangeHelper.ORIENTATION_SENSOR_PORTRAIT);
					}
					
				}
			}
			// Accessory detach tears the connection down; attach only logs.
			if (strAction.equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {
				log("usb accessory detached");

				if (mscreencapManager != null) {
					mscreencapManager.stopScreenCap();
				}
			} else if (strAction.equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) 
			{
				log(TAG + "UsbManager.ACTION_USB_ACCESSORY_ATTACHED ");
			} 
			else if (strAction.equals("action_ame_version")) 
			{
				// The binary version comes from ControlDataThread's version header; clients read
				// both versions through the binder getters.
				mstrAMEVersion = intent.getStringExtra("version");
			}
			else if (strAction.equals("action_binary_version")) 
			{
				mstrBinaryVersion = intent.getStringExtra("version");
			}
			Log.i(TAG, "onReceive() ----");
		}
	}

	/**
	 * Returns Surface.ROTATION_0..ROTATION_270 as 0..3, the same numbering as
	 * NORMAL_PORTRAIT..LEFT_LANDSCAPE.
	 */
	public int getDisplayRotation() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}

	/**
	 * Uses the sensor bucket while the listener is enabled, and the display rotation otherwise;
	 * both come out in the 0..3 numbering that the orientation checks compare against.
	 */
	public int getOrientation() {
		int iOrientation;

		if (!mbIsEnable) {
			iOrientation = getDisplayRotation();
		} else {
			iOrientation = miOrientation;
		}

		return iOrientation;
	}

	/**
	 * Written by the orientation listener and read only while that listener is enabled.
	 */
	private int miOrientation = OrientaionChangeHelper.ORIENTATION_PORTRAIT;

	// 录制日志
	private void startRecordLog() 
	{
		// The previous log file is deleted each time the service is created, so the log covers
		// only the current run.
		File file = new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "MyApp" + File.separator + "logs" + File.separator
						+ "log.txt");
		if (file.exists() && file.isFile()) {
			file.delete();
		}

		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(Environment.getExternalStorageDirectory()
				+ File.separator + "MyApp" + File.separator + "logs"
				+ File.separator + "log.txt");
		logConfigurator.setLevel("org.apache", Level.INFO);
		logConfigurator.setRootLevel(Level.INFO);
		// This second setLevel on org.apache replaces the first, leaving that logger at ERROR
		// while the root logs at INFO.
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		// Caps the file at 5 MB (1024 * 1024 * 5 = 5242880 bytes). Immediate flush writes each
		// entry to disk at once.
		logConfigurator.setMaxFileSize(1024 * 1024 * 5);
		logConfigurator.setImmediateFlush(true);
		logConfigurator.configure();
		
		mLog = Logger.getLogger(ScreenCapService.class);

		// 通过修改权限，使普通用户可以直接读取日志
		File file2 = new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "MyApp" + File.separator + "logs" + File.separator
						+ "log.txt");
		// With ownerOnly set to false, these calls grant the permission to all users, so the log
		// can be read outside the app.
		if (file2.exists() && file2.isFile()) {
			file2.setReadable(true, false);
			file2.setWritable(true, false);
			file2.setExecutable(true, false);
		}
	}
}
