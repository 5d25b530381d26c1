/*
 * Shows three version lines. The APK version is read from the package manager; the head unit
 * version and the screen-capture program version start empty. Binding to ScreenCapService fills
 * the last two once the connection arrives, and a receiver registered for the two version actions
 * updates them whenever a new one is broadcast while the screen is open. onDestroy undoes both the
 * registration and the binding.
 */
package com.soltatec.samwellcar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.frame.CommMessage;
import com.soltatec.samwellcar.services.ScreenCapService;

/**
 * 版本信息：APK、车机（AME）、录屏程序
 */
public class VersionInfoActivity extends Activity {
	private TextView mtvApkVersion;
	private TextView mtvAMEVersion;
	private TextView mtvBinaryVersion;

	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private ScreenCapService.ScreenCapManager mScreenCapManager = null;

	private ServiceConnection mserviceconScreenCap = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mScreenCapManager = (ScreenCapService.ScreenCapManager) service;
			showAMEVersion(mScreenCapManager.getAMEVersion());
			showBinaryVersion(mScreenCapManager.getBinaryVersion());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mScreenCapManager = null;
		}
	};

	// 打开期间收到的新版本
	private BroadcastReceiver mVersionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strVersion = intent.getStringExtra(CommMessage.KEY_VERSIOIN);
			// Any action other than the AME one is taken as the binary version; the filter lets
			// only these two actions through.
			if (CommMessage.ACTION_AME_VERSION.equals(intent.getAction())) {
				showAMEVersion(strVersion);
			} else {
				showBinaryVersion(strVersion);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_version);

		mtvApkVersion = findViewById(R.id.id_textview_apk_version);
		mtvAMEVersion = findViewById(R.id.id_textview_ame_version);
		mtvBinaryVersion = findViewById(R.id.id_textview_binaryfile_version);

		// Left empty if the package cannot be found.
		String strApkVersion = "";
		try {
			strApkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mtvApkVersion.setText("APK版本: " + strApkVersion);
		// Blank until the service or a broadcast supplies them.
		showAMEVersion(null);
		showBinaryVersion(null);

		IntentFilter filter = new IntentFilter();
		filter.addAction(CommMessage.ACTION_AME_VERSION);
		filter.addAction(CommMessage.ACTION_BINARY_VERSION);
		registerReceiver(mVersionReceiver, filter);

		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(new Intent(this, ScreenCapService.class), mserviceconScreenCap, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mVersionReceiver);
		unbindService(mserviceconScreenCap);
		super.onDestroy();
	}

	private void showAMEVersion(String strVersion) {
		// A null version prints as nothing after the label.
		mtvAMEVersion.setText("车机版本: " + (strVersion == null ? "" : strVersion));
	}

	private void showBinaryVersion(String strVersion) {
		mtvBinaryVersion.setText("录屏程序版本: " + (strVersion == null ? "" : strVersion));
	}
}
