/*
 * Checks USBAccessoryManager on Robolectric's USB shadow, whose accessory descriptor reads the
 * usb-accessory-file written here. It opens the manager and reads bytes holding stray data, one
 * complete frame and most of a second. It then appends the second frame's last byte and reads
 * again. The handler given to FrameDeal should receive exactly one MS_ORIENTATION_CHANGE per
 * frame.
 */
package com.soltatec.AOA;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltatec.samwellcar.frame.CommMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
public class USBAccessoryManagerTest {
	/**
	 * A 17-byte frame with head 55 FF and tail FF 55, with b3 and b4 at offsets 3 and 4; passing
	 * FF and 55 there puts a false tail before offset 8.
	 */
	private static byte[] key261(int b3, int b4) {
		return new byte[] { 0x55, (byte) 0xFF, 0, (byte) b3, (byte) b4, 0, 4, 2, 0x05, 0x01, 0, 0, 0, 0, 6,
				(byte) 0xFF, 0x55 };
	}

	@Test
	public void readCutsFramesFromHeadToTailAcrossReads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
				"usb-accessory-file");
		// Stray bytes, a frame with FF 55 before byte 8 (not a tail), and a frame whose tail is cut
		// between two reads.
		byte[] first = key261(0xFF, 0x55);
		byte[] second = key261(0, 0);
		// 2 + 17 + 16 = 35 bytes: 07, a lone 55, the first frame, then the second frame without
		// its closing 55.
		byte[] part1 = new byte[2 + first.length + second.length - 1];
		part1[0] = 7;
		part1[1] = 0x55;
		System.arraycopy(first, 0, part1, 2, first.length);
		System.arraycopy(second, 0, part1, 2 + first.length, second.length - 1);
		Files.write(file.toPath(), part1);

		List<Integer> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		UsbAccessory accessory = new UsbAccessory("m", "model", "d", "1", "uri", "serial");
		ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));
		usb.setAttachedUsbAccessory(accessory);
		usb.grantPermission(accessory);
		List<USBAccessoryManager.RETURN_CODES> codes = new ArrayList<>();
		USBAccessoryManager manager = new USBAccessoryManager(handler, 0, app);
		manager.enable(app, new Intent(), (code, m) -> codes.add(code));
		// The second enable finds the manager already open and answers SUCCESS3 without touching
		// the accessory.
		manager.enable(app, new Intent(), (code, m) -> codes.add(code));
		assertEquals(Arrays.asList(USBAccessoryManager.RETURN_CODES.SUCCESS1,
				USBAccessoryManager.RETURN_CODES.SUCCESS3), codes);

		byte[] buffer = new byte[1024];
		// One read takes all 35 bytes; the first frame goes to FrameDeal and 16 bytes wait in
		// mbyRest.
		assertEquals(part1.length, manager.read(buffer));
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(0x55);
		}
		// The single 55 completes the 16 kept bytes into the second frame.
		assertEquals(1, manager.read(buffer));
		// Up to 500 rounds of idling and 10 ms sleeps, because FrameDeal delivers its messages
		// through the handler.
		for (int i = 0; i < 500 && messages.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more wait and idle, so that an extra message, for example from the false tail, would
		// show up and fail the exact comparison.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Stops FrameDeal before the assertion.
		manager.disable();
		assertEquals(Arrays.asList(CommMessage.MS_ORIENTATION_CHANGE, CommMessage.MS_ORIENTATION_CHANGE), messages);
	}
}
