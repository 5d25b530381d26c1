/*
 * Drives BtUtil against Robolectric's Bluetooth shadows. The default adapter hands out A2DP and
 * headset proxies whose connect calls are recorded, in order, in one static list. Each test then
 * checks that list, the car's bond state, or whether a bond-state receiver is registered on the
 * application. Bond changes are delivered as real broadcasts, followed by an idle of the main
 * looper, so the receiver has run before any assertion. Because the list is static and outlives a
 * test, setUp must empty it before anything else.
 */
package com.soltatec.btutils;

import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_BONDING;
import static android.bluetooth.BluetoothProfile.STATE_CONNECTED;
import static android.bluetooth.BluetoothProfile.STATE_CONNECTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.soltatec.samwellcar.Examples;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothHeadset;

/** BtUtil pairs with one device and connects its A2DP and headset profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BtUtilTest.A2dp.class, BtUtilTest.Headset.class, Examples.PhoneBluetoothAdapter.class })
public class BtUtilTest {
	// The one address the car uses, in upper case; onlyUpperCaseAddressesAreRight shows that the
	// lower-case spelling of the same address is rejected.
	private static final String CAR = "00:11:22:AA:BB:CC";
	// Template intent. Each send copies it with new Intent(BOND), so extras from one broadcast
	// never carry into the next. It is also the filter used to ask whether a receiver is
	// registered.
	private static final Intent BOND = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	/** The profile connect requests the proxies got, in order. */
	static final List<String> connects = new ArrayList<>();

	// Replaces BluetoothA2dp.connect so that a request is recorded instead of acted on; List.add
	// always returns true, so the call reports success.
	@Implements(BluetoothA2dp.class)
	public static class A2dp extends ShadowBluetoothA2dp {
		@Implementation
		protected boolean connect(BluetoothDevice device) {
			return connects.add("a2dp " + device.getAddress());
		}
	}

	// Records headset connects like A2dp does; the "headset" prefix keeps the two profiles apart
	// in the shared list.
	@Implements(BluetoothHeadset.class)
	public static class Headset extends ShadowBluetoothHeadset {
		@Implementation
		protected boolean connect(BluetoothDevice device) {
			return connects.add("headset " + device.getAddress());
		}
	}

	private Application app;
	private BluetoothAdapter adapter;
	private BluetoothA2dp a2dp;
	private BluetoothHeadset headset;
	private BluetoothDevice car;
	private BtUtil bt;

	@Before
	public void setUp() {
		// Shadows are rebuilt for each test but the static list is not, so without this clear the
		// connects of an earlier test would be counted here.
		connects.clear();
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Both proxies are installed before BtUtil is constructed, so a proxy requested for A2DP
		// or HEADSET is one of these shadowed objects; the fields keep them so tests can seed
		// per-device connection states.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp = Shadow.newInstanceOf(BluetoothA2dp.class));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset = Shadow.newInstanceOf(BluetoothHeadset.class));
		car = adapter.getRemoteDevice(CAR);
		bt = new BtUtil(app);
	}

	// Sends a bond-state change for device the way the system would, then idles the main looper so
	// registered receivers run before the caller asserts.
	private void bondChanged(BluetoothDevice device, int state) {
		app.sendBroadcast(new Intent(BOND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pairsAnUnbondedDeviceAndConnectsBothProfilesOnceBonded() {
		// setCreatedBond(true) lets createBond succeed in the shadow; the next assertion shows
		// connenctDevice took an unbonded device to BOND_BONDED.
		shadowOf(car).setCreatedBond(true);
		bt.connenctDevice(CAR);
		assertEquals(BOND_BONDED, car.getBondState());
		// Forgets any connects made during pairing, so the assertion sees only what the bonded
		// broadcast triggered.
		connects.clear();
		bondChanged(car, BOND_BONDED);
		// Both profiles must be requested once each, A2DP before the headset.
		assertEquals(List.of("a2dp " + CAR, "headset " + CAR), connects);
		bt.unregiterReceiver();
		assertFalse(shadowOf(app).hasReceiverForIntent(BOND));
	}

	@Test
	public void onlyUpperCaseAddressesAreRight() {
		// Only the exact upper-case form passes. A rejected address makes connenctDevice do
		// nothing: no connect and no receiver registered.
		assertTrue(bt.checkBtAddressIsRight(CAR));
		assertFalse(bt.checkBtAddressIsRight("00:11:22:aa:bb:cc"));
		bt.connenctDevice("00:11:22:aa:bb:cc");
		assertEquals(List.of(), connects);
		assertFalse(shadowOf(app).hasReceiverForIntent(BOND));
	}

	@Test
	public void aDeviceAlreadyBondingIsNotPairedAgain() {
		// A device already BOND_BONDING, with createBond able to succeed, is left bonding by both
		// pairDevice and connenctDevice, and no receiver stays registered.
		shadowOf(car).setBondState(BOND_BONDING);
		shadowOf(car).setCreatedBond(true);
		bt.pairDevice(CAR);
		bt.connenctDevice(CAR);
		assertEquals(BOND_BONDING, car.getBondState());
		assertFalse(shadowOf(app).hasReceiverForIntent(BOND));
	}

	@Test
	public void bondChangesOfOtherDevicesOrNotYetBondedAreIgnored() {
		// Called once so its receiver is in place; the clear then drops anything the call itself
		// did.
		bt.connenctDevice(CAR);
		connects.clear();
		// The address differs from CAR only in its last digit, so the receiver must match the
		// device and not just the BOND_BONDED state.
		bondChanged(adapter.getRemoteDevice("00:11:22:AA:BB:CD"), BOND_BONDED);
		bondChanged(car, BOND_BONDING);
		assertEquals(List.of(), connects);
	}

	@Test
	public void profilesConnectedOrConnectingAreNotConnectedAgain() {
		// Each profile is seeded with both states across the two calls: A2DP CONNECTED then
		// CONNECTING, the headset the reverse. No combination may cause a connect.
		shadowOf(car).setBondState(BOND_BONDED);
		shadowOf(a2dp).addDevice(car, STATE_CONNECTED);
		shadowOf(headset).addDevice(car, STATE_CONNECTING);
		bt.connenctDevice(CAR);
		shadowOf(a2dp).addDevice(car, STATE_CONNECTING);
		shadowOf(headset).addDevice(car, STATE_CONNECTED);
		bt.connenctDevice(CAR);
		assertEquals(List.of(), connects);
	}

	@Test
	public void aDisabledAdapterIsEnabled() {
		// Only the end state is checked: after connenctDevice the adapter reports enabled.
		shadowOf(adapter).setEnabled(false);
		bt.connenctDevice(CAR);
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void theReceiverRegistersOnceAndAgainAfterUnregistering() {
		// Two calls must not stack two receivers, and registerReceiver after unregiterReceiver
		// adds exactly one again.
		bt.connenctDevice(CAR);
		bt.connenctDevice(CAR);
		assertEquals(1, shadowOf(app).getReceiversForIntent(BOND).size());
		bt.unregiterReceiver();
		bt.registerReceiver();
		assertEquals(1, shadowOf(app).getReceiversForIntent(BOND).size());
	}
}
