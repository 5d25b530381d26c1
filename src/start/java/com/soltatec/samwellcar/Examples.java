/*
 * Two examples. carModeDlg installs five apps on a fresh CarModeData and binds ScreenCapService
 * the way AppStart does. It then opens CarModeDlg over MainActivity, presses four preset buttons
 * and prints what each one starts, adds the navigator app through the app grid and prints the
 * resulting item list. btUtil gives the shadow adapter A2DP and headset proxies and a device that
 * accepts bonding. It then drives BtUtil through address checks, a connect, a bonded broadcast and
 * receiver removal, printing BtUtil's log after each step.
 */
package com.soltatec.samwellcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.soltatec.btutils.BtUtil;
import com.soltatec.samwellcar.services.ScreenCapService;
import com.soltatec.samwellcar.ui.CarModeData;
import com.soltatec.samwellcar.ui.CarModeDlg;
import com.soltatec.samwellcar.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

/** The README's examples: the car-mode dialog and BtUtil, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class Examples {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's adapter: closing a proxy ends that binding only, and later requests get the profile again. */
	@Implements(BluetoothAdapter.class)
	public static class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {
		@Implementation
		protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
			super.closeProfileProxy(profile, proxy);
			// Adding the same proxy back right after the parent's close keeps it available for the
			// next request.
			setProfileProxy(profile, proxy);
		}
	}

	@Test
	public void carModeDlg() throws Exception {
		AppStart.newProcess(); // no pages yet
		for (String name : new String[] { "weather", "player", "poi", "news" }) {
			AppStart.install("com.soltatec." + name, name);
		}
		AppStart.install("com.example.navigator", "Navigator");
		ScreenCapService service = Robolectric.setupService(ScreenCapService.class); // the host's part
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapService.class),
				service.onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		CarModeDlg dlg = new CarModeDlg(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen, activity);
		dlg.show();
		for (int id : new int[] { R.id.carmode_btn_weather, R.id.carmode_btn_music, R.id.carmode_btn_search,
				R.id.carmode_btn_news }) {
			dlg.findViewById(id).performClick();
			// getNextStartedActivity returns and removes the oldest started intent, so each
			// printout matches the button just pressed.
			System.out.println("started " + shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
		}

		dlg.findViewById(R.id.carmode_btn_add).performClick();
		GridView apps = dlg.findViewById(R.id.carmode_apps_list);
		System.out.println("app grid shown: " + apps.isShown() + ", apps: " + apps.getCount());
		for (int i = 0; i < apps.getCount(); i++) {
			if (((ResolveInfo) apps.getItemAtPosition(i)).activityInfo.packageName.equals("com.example.navigator")) {
				// Clicks every matching entry; install added the package once, so it is clicked
				// once.
				apps.performItemClick(null, i, i);
			}
		}
		// Printed again to show whether picking an app closed the grid.
		System.out.println("app grid shown: " + apps.isShown());
		for (CarModeData.DataItem item : CarModeData.getSingleton().m_dataItemTotalList) {
			System.out.print("[" + item.dataName + "] ");
		}
		System.out.println();
	}

	@Test
	@Config(shadows = PhoneBluetoothAdapter.class)
	public void btUtil() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
		BluetoothDevice car = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		// With this set, createBond succeeds on the shadow device.
		shadowOf(car).setCreatedBond(true); // the car accepts pairing

		BtUtil bt = new BtUtil(app);
		// The same address in upper and lower case, so the output shows whether the check depends
		// on letter case.
		System.out.println("00:11:22:AA:BB:CC " + bt.checkBtAddressIsRight("00:11:22:AA:BB:CC")
				+ ", 00:11:22:aa:bb:cc " + bt.checkBtAddressIsRight("00:11:22:aa:bb:cc"));
		bt.connenctDevice("00:11:22:AA:BB:CC");
		log("connect, bond state now " + car.getBondState());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, car)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		// Idling delivers the broadcast to any receiver that BtUtil registered.
		shadowOf(Looper.getMainLooper()).idle();
		log("bonded broadcast");
		bt.unregiterReceiver();
		// Prints false when unregiterReceiver has removed every receiver for bond-state changes.
		System.out.println("receiver left: " + shadowOf(app).hasReceiverForIntent(
				new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)));
	}

	private static void log(String step) {
		System.out.println("== " + step);
		// Prints only the BtUtil tag, then clears the log so that the next step shows only its own
		// lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BtUtil")) {
			System.out.println(item.msg);
		}
		ShadowLog.clear();
	}
}
