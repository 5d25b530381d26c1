/*
 * Runs ScreenCapService under Robolectric. The USB accessory is backed by an ordinary temporary
 * file, and the capture daemon is played by local server sockets on port 8000 for video and 8001
 * for control. Bytes a test appends to the file act as head-unit input; bytes the service writes
 * there are read back as what the head unit received. Each test plugs the accessory in, starts a
 * connection through the bound ScreenCapManager, then drives the sockets. It waits with waitFor,
 * which polls while idling the main looper between tries. tearDown closes every daemon socket,
 * then stops capture.
 */
package com.soltatec.samwellcar.services;

import static com.soltatec.samwellcar.frame.FrameFactroyTest.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.soltatec.samwellcar.orientationchange.OrientaionChangeHelper;
import com.soltatec.samwellcar.services.ScreenCapService.AOAConnectStatus;
import com.soltatec.samwellcar.ui.MainActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsbManager;

/** The service with the head unit (accessory file) and a fake capture daemon. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCapServiceTest {
	/**
	 * One fixed accessory descriptor, so attach, grant and revoke all refer to the same accessory.
	 */
	private final UsbAccessory accessory = new UsbAccessory("m", "model", "d", "1", "uri", "serial");
	/**
	 * Every daemon socket a test opens, closed in tearDown so ports 8000 and 8001 can be bound
	 * again by the next test.
	 */
	private final List<ServerSocket> servers = new ArrayList<>();
	private Application app;
	private ShadowUsbManager usb;
	private File accessoryFile;
	private ScreenCapService service;
	private ScreenCapService.ScreenCapManager manager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		usb = shadowOf(app.getSystemService(UsbManager.class));
		// The file standing in for the accessory, placed under Robolectric's temporary directory.
		accessoryFile = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
				"usb-accessory-file");
		// Emptied for every test, so the head-unit input and the service's output start at offset
		// zero.
		Files.write(accessoryFile.toPath(), new byte[0]);
		service = Robolectric.setupService(ScreenCapService.class);
		// The binder from onBind is the ScreenCapManager every test drives.
		manager = (ScreenCapService.ScreenCapManager) service.onBind(new Intent());
	}

	@After
	public void tearDown() throws Exception {
		for (ServerSocket s : servers) {
			s.close();
		}
		// Stops capture even when a test failed partway, so no connection carries over into the
		// next test.
		manager.stopScreenCap();
	}

	private void headUnitSends(byte[]... frames) throws Exception {
		// Append mode queues frames after earlier input instead of overwriting it.
		try (FileOutputStream out = new FileOutputStream(accessoryFile, true)) {
			for (byte[] f : frames) {
				out.write(f);
			}
		}
	}

	/**
	 * Without permission the accessory is attached but not granted, which leaves a start attempt
	 * waiting in the connecting state.
	 */
	private void plugIn(boolean permission) {
		usb.setAttachedUsbAccessory(accessory);
		if (permission) {
			usb.grantPermission(accessory);
		}
	}

	private ServerSocket daemon(int port) throws Exception {
		ServerSocket s = new ServerSocket();
		// Address reuse lets the fixed ports be bound again right after an earlier test closed
		// them. The 10 s timeout makes a service that never dials fail in accept instead of
		// hanging.
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port));
		s.setSoTimeout(10000);
		servers.add(s);
		return s;
	}

	/** Port 8001's greeting: 50 bytes with the version at 8-31. */
	private static Socket controlConnection(ServerSocket control, String version) throws Exception {
		// The version lands at offset 8 and the rest stays zero; for example, "d" fills byte 8 and
		// leaves bytes 9-49 zero.
		Socket s = control.accept();
		byte[] head = new byte[50];
		byte[] v = version.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(v, 0, head, 8, v.length);
		s.getOutputStream().write(head);
		return s;
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// At most 500 tries 10 ms apart, about 5 s, idling the main looper each time so posted
		// work runs. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean contains(byte[] all, byte[] part) {
		// Tries every start i where part still fits inside all.
		for (int i = 0; i + part.length <= all.length; i++) {
			int j = 0;
			while (j < part.length && all[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return true;
			}
		}
		return false;
	}

	private byte[] accessoryBytes() {
		try {
			// Wrapped so it can be called inside the BooleanSupplier lambdas, which cannot throw
			// checked exceptions.
			return Files.readAllBytes(accessoryFile.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void startWithPermissionConnectsBringsUpMainActivityAndStartsBothThreads() throws Exception {
		ServerSocket video = daemon(8000);
		ServerSocket control = daemon(8001);
		plugIn(true);
		// With permission already granted, a start connects at once and launches MainActivity.
		// Accepting on both ports shows that both threads dialled their daemon.
		service.onStartCommand(new Intent(), 0, 1);

		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTED, manager.getAOAConnectStatus());
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		video.accept().close();
		control.accept().close();
	}

	@Test
	public void noAccessoryStaysDisconnectedAndPendingPermissionCompletesUnlessStopped() throws Exception {
		// With nothing attached, the attempt ends disconnected.
		manager.startNewAOAConnected();
		assertEquals(AOAConnectStatus.ENUM_AOA_DISCONNECTED, manager.getAOAConnectStatus());

		plugIn(false);
		manager.startNewAOAConnected();
		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTING, manager.getAOAConnectStatus());
		// Two seconds without a grant leave it connecting. After the grant, 600 ms of looper time
		// is enough for the pending attempt to pick it up and connect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTING, manager.getAOAConnectStatus());
		usb.grantPermission(accessory);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTED, manager.getAOAConnectStatus());
		manager.stopScreenCap();

		// A detach while the permission is pending ends the wait.
		usb.revokePermission(accessory, app.getPackageName());
		manager.startNewAOAConnected();
		// After a detach, a grant arriving within the next 2 s no longer connects.
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_ACCESSORY_DETACHED"));
		shadowOf(Looper.getMainLooper()).idle();
		usb.grantPermission(accessory);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(AOAConnectStatus.ENUM_AOA_DISCONNECTED, manager.getAOAConnectStatus());
	}

	@Test
	public void videoFrameFromDaemonReachesTheHeadUnitButACutOneDoesNot() throws Exception {
		ServerSocket video = daemon(8000);
		plugIn(true);
		manager.startNewAOAConnected();

		Socket s = video.accept();
		// The service sends the 3-byte request FF 02 00 before each frame; the second readFully
		// below reads the next request.
		byte[] request = new byte[3];
		new DataInputStream(s.getInputStream()).readFully(request);
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x02, 0 }, request);
		byte[] body = "video frame 1".getBytes(StandardCharsets.US_ASCII);
		// Frame layout used here: 22 header bytes with the body length in byte 18, the body, a
		// zero byte, then the FF 55 tail. The 13-byte body gives 38 bytes.
		byte[] f = new byte[22 + body.length + 3];
		f[0] = 0x55;
		f[1] = (byte) 0xFF;
		f[18] = (byte) body.length;
		System.arraycopy(body, 0, f, 22, body.length);
		f[f.length - 2] = (byte) 0xFF;
		f[f.length - 1] = 0x55;
		s.getOutputStream().write(f);
		// The whole frame, byte for byte, must appear in the accessory file.
		waitFor(() -> contains(accessoryBytes(), f));

		// a frame cut short by the daemon is not sent, and the thread closes its socket
		new DataInputStream(s.getInputStream()).readFully(request);
		int sent = accessoryBytes().length;
		// Cutting 4 bytes drops the tail, the zero byte and the last body byte. shutdownOutput
		// then gives the service end of stream mid-frame. A read of -1 shows it closed the socket,
		// and the unchanged file size shows nothing partial was forwarded.
		s.getOutputStream().write(f, 0, f.length - 4);
		s.shutdownOutput();
		s.setSoTimeout(5000);
		assertEquals(-1, s.getInputStream().read());
		assertEquals(sent, accessoryBytes().length);
		s.close();
	}

	@Test
	public void controlPassesDaemonVersionAndForwardsHeadUnitInput() throws Exception {
		ServerSocket control = daemon(8001);
		byte[] input = "touch input".getBytes(StandardCharsets.US_ASCII);
		// Input is queued before the connection starts, so it is already waiting when the control
		// thread begins reading.
		headUnitSends(input);
		plugIn(true);
		manager.startNewAOAConnected();

		Socket s = controlConnection(control, "daemon-7.1");
		// trim removes the zero padding that follows the version.
		waitFor(() -> "daemon-7.1".equals(String.valueOf(manager.getBinaryVersion()).trim()));
		byte[] forwarded = new byte[input.length];
		// Head-unit bytes arrive unchanged on the control socket.
		new DataInputStream(s.getInputStream()).readFully(forwarded);
		assertArrayEquals(input, forwarded);
		s.close();
	}

	@Test
	public void headUnitFramesToggleOrientationLaunchAppAndSetAmeVersion() throws Exception {
		// The static orientation is shared between tests, so it is set here before it is relied
		// on.
		OrientaionChangeHelper.miCurOrientation = OrientaionChangeHelper.ORIENTATION_SENSOR;
		ServerSocket control = daemon(8001);
		// The payload of the group 4, data 3 frame: 24 values, the version in ASCII followed by
		// zeros.
		int[] version = new int[24];
		byte[] v = "AME-2.3".getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < v.length; i++) {
			version[i] = v[i];
		}
		// Two presses of 261: forced landscape, then back to the sensor in portrait.
		headUnitSends(frame(4, 2, 0x05, 0x01, 0, 0, 0, 0), frame(4, 2, 0x05, 0x01, 0, 0, 0, 0),
				frame(4, 2, 0x06, 0x01, 0, 0, 0, 0), frame(4, 3, version));
		plugIn(true);
		manager.startNewAOAConnected();
		// Clears the MainActivity start caused by connecting, so the next started activity is the
		// one the key frame 0x06 0x01 caused.
		shadowOf(app).clearNextStartedActivities();
		Socket s = controlConnection(control, "d");

		waitFor(() -> "AME-2.3".equals(String.valueOf(manager.getAMEVersion()).trim()));
		// Two presses of the same key end in SENSOR_PORTRAIT, not back at the starting SENSOR.
		waitFor(() -> OrientaionChangeHelper.miCurOrientation == OrientaionChangeHelper.ORIENTATION_SENSOR_PORTRAIT);
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
		s.close();
	}

	@Test
	public void closeRequestAndItsAckStopStreamingAndReleaseTheAccessory() throws Exception {
		ServerSocket control = daemon(8001);
		plugIn(true);
		manager.startNewAOAConnected();
		Socket s = controlConnection(control, "d");
		// A version means the control connection is up before the close request is sent.
		waitFor(() -> manager.getBinaryVersion() != null);

		manager.sendAOAMesssageTest();
		byte[] close = { 0x55, (byte) 0xFF, 0, 0, 0, 0, 3, 4, 0, (byte) 0xFF, 0x55 };
		// The close request is group 3, data 4 with an empty payload and zero checksum, and it is
		// the only output so far.
		assertArrayEquals(close, accessoryBytes());
		// A NACK (status 1) changes nothing; the ACK (status 0) of group 3, data 4 stops.
		headUnitSends(frame(4, 0xFF, 3, 0, 4, 0, 1));
		// Leaves time for the NACK to be read, then shows it did not disconnect.
		Thread.sleep(300);
		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTED, manager.getAOAConnectStatus());
		headUnitSends(frame(4, 0xFF, 3, 0, 4, 0, 0));
		waitFor(() -> manager.getAOAConnectStatus() == AOAConnectStatus.ENUM_AOA_DISCONNECTED);

		InputStream fromThread = s.getInputStream();
		s.setSoTimeout(5000);
		// Drains until end of stream, since the control thread closes its socket after the stop.
		while (fromThread.read() >= 0) {
		}
		int before = accessoryBytes().length;
		// Once disconnected, a further close request writes nothing, and the accessory manager
		// yields no data.
		manager.sendAOAMesssageTest();
		assertEquals(before, accessoryBytes().length);
		assertTrue(manager.getUsbAccessoryManager().read(new byte[16]) <= 0);
	}

	@Test
	public void detachOrDestroyStops() throws Exception {
		plugIn(true);
		manager.startNewAOAConnected();
		// A detach broadcast alone is enough to disconnect.
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_ACCESSORY_DETACHED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AOAConnectStatus.ENUM_AOA_DISCONNECTED, manager.getAOAConnectStatus());

		manager.startNewAOAConnected();
		assertEquals(AOAConnectStatus.ENUM_AOA_CONNECTED, manager.getAOAConnectStatus());
		// onDestroy disconnects and also drops the accessory manager.
		service.onDestroy();
		assertEquals(AOAConnectStatus.ENUM_AOA_DISCONNECTED, manager.getAOAConnectStatus());
		assertNull(manager.getUsbAccessoryManager());
	}

	@Test
	public void unpluggedCableInPortraitReturnsToSensorPortrait() {
		// USB_STATE with connected=false returns the orientation to SENSOR_PORTRAIT, here from
		// landscape, and the manager then reports the cable unplugged.
		OrientaionChangeHelper.miCurOrientation = OrientaionChangeHelper.ORIENTATION_LANDSCAPE;
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OrientaionChangeHelper.ORIENTATION_SENSOR_PORTRAIT, OrientaionChangeHelper.miCurOrientation);
		assertFalse(manager.getUsbConnected());
	}

	@Test
	public void screenPowerHoldsAndReleasesTheWakeLockAndPrintLogReachesTheLogFile() throws Exception {
		// The latest wake lock is the one setScreenPower(true) acquired, and false releases that
		// same lock.
		manager.setScreenPower(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		manager.setScreenPower(false);
		assertFalse(lock.isHeld());

		manager.printLog("printed by printLog");
		// The log file under external storage already holds the line written in onCreate, as well
		// as the printLog text.
		File log = new File(Environment.getExternalStorageDirectory(), "MyApp/logs/log.txt");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("onCreate() +++++"));
		assertTrue(text.contains("printed by printLog"));
	}

	@Test
	public void orientationListenerMakesGetOrientationFollowTheDevice() {
		SensorManager sm = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// Before the listener is enabled, the orientation is NORMAL_PORTRAIT.
		assertEquals(ScreenCapService.NORMAL_PORTRAIT, service.getOrientation());

		manager.enaleOrientationListener(true);
		// Gravity along -x: the device is turned 90 degrees, left landscape.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { -9.8f, 0, 0 }).build());
		assertEquals(ScreenCapService.LEFT_LANDSCAPE, service.getOrientation());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, -9.8f, 0 }).build());
		assertEquals(ScreenCapService.OVER_PORTRAIT, service.getOrientation());

		manager.enaleOrientationListener(false);
		// Disabling the listener resets the orientation to NORMAL_PORTRAIT rather than keeping the
		// last reading.
		assertEquals(ScreenCapService.NORMAL_PORTRAIT, service.getOrientation());
	}
}
