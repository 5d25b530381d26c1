/*
 * Drives the whole app under Robolectric as if the phone were plugged into the head unit. start
 * attaches the accessory with permission, uses a file as its channel, installs the apps given in
 * -Dapps and registers ScreenCapService's binder for bindService. launch then starts MainActivity,
 * and run advances real time and the main looper together. Each step in -Dsteps is played by play
 * and followed by a printout from show. The fields hold the activity controller, service, manager
 * and channel, so that play and show work on the same objects.
 */
package com.soltatec.samwellcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soltatec.AOA.USBAccessoryManager;
import com.soltatec.samwellcar.orientationchange.OrientaionChangeHelper;
import com.soltatec.samwellcar.services.ScreenCapService;
import com.soltatec.samwellcar.ui.CarModeData;
import com.soltatec.samwellcar.ui.CarModeSwitcher;
import com.soltatec.samwellcar.ui.MainActivity;
import com.soltatec.samwellcar.ui.VersionInfoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs SamwellCar the way a phone does when it is plugged into the car, with Robolectric
 * as the phone. The head unit (a USB accessory) is attached with permission, ScreenCapService is
 * created and bound (the host's part), MainActivity is launched with the startwithservice action and
 * the main looper runs; then the steps given in -Dsteps are played and the screen is printed after
 * each. Run with the capture-daemon stand-in (stubs/CaptureDaemon.java) up, as README.md shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private Application app;
	private ScreenCapService service;
	private ScreenCapService.ScreenCapManager manager;
	private ActivityController<MainActivity> controller;
	/**
	 * Gets the app's writes and the bytes appended by headunit steps; show prints its length.
	 */
	private File channel;
	/**
	 * The number of toasts already printed, so that show prints a toast only when it is new since
	 * the last printout.
	 */
	private int toastsShown;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		UsbManager usb = app.getSystemService(UsbManager.class);
		UsbAccessory headUnit = new UsbAccessory("Soltatec", "AME", "car head unit", "1.0", "", "0001");
		shadowOf(usb).setAttachedUsbAccessory(headUnit);
		shadowOf(usb).grantPermission(headUnit);
		// the accessory's channel: what the app writes to the head unit lands in this file
		channel = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
				"usb-accessory-file");
		channel.createNewFile();

		// the phone's apps: -Dapps=<package>:<label>;...
		for (String pkgLabel : System.getProperty("apps", "").split(";")) {
			// Entries without a colon are skipped, including the single empty string that an unset
			// property splits into.
			if (pkgLabel.contains(":")) {
				install(pkgLabel.split(":")[0], pkgLabel.split(":")[1]);
			}
		}
		service = Robolectric.setupService(ScreenCapService.class);
		// The same binder is registered for bindService, so the activity's binding reaches this
		// instance rather than a new service.
		manager = (ScreenCapService.ScreenCapManager) service.onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapService.class), manager);
		launch();
		// -Dseconds defaults to 3, giving the app time to connect before the first printout.
		run(Long.getLong("seconds", 3) * 1000);
		show("start");
		File log = new File(Environment.getExternalStorageDirectory(), "MyApp/logs/log.txt");
		System.out.println("log: " + log + ", " + log.length() + " bytes");

		String steps = System.getProperty("steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			play(step.trim());
			run(300);
			show(step.trim());
		}
		manager.stopScreenCap();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent("com.soltatec.samwellcar.action.mainactivity.startwithservice")).create();
		// the phone hands the service its start before the bound connection arrives
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			service.onStartCommand(started, 0, 1);
		}
		controller.start().postCreate(null).resume().visible();
	}

	/** Keeps the main looper running, as the phone does, for the given time. */
	private void run(long ms) throws InterruptedException {
		// Each turn sleeps 50 ms of real time for the app's own threads and moves the looper clock
		// by 50 ms; the count rounds up, so run(120) takes three turns, 150 ms.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void play(String step) throws Exception {
		// The limit of 3 keeps any colons after the second field inside the last part.
		String[] p = step.split(":", 3);
		MainActivity a = controller.get();
		switch (p[0]) {
		case "tap": // tap:<label> on the home page, or in the open app grid
			GridView grid = visibleGrid(a);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (p[1].equals(label(grid.getAdapter().getItem(i)))) {
					// A null view still reaches the grid's OnItemClickListener with this position.
					grid.performItemClick(null, i, i);
					return;
				}
			}
			System.out.println("no item " + p[1]);
			break;
		case "longpress":
			// Always the first item of the current home page; the listener is called directly
			// instead of going through touch events.
			page(a).getOnItemLongClickListener().onItemLongClick(page(a), null, 0, 0);
			break;
		case "yes":
			a.findViewById(R.id.button_delete_ack_yes).performClick();
			break;
		case "no":
			a.findViewById(R.id.button_delete_ack_no).performClick();
			break;
		case "background":
			a.findViewById(R.id.RelativeLayout_click_bg).performClick();
			break;
		case "back":
			a.onBackPressed();
			break;
		case "swipe": // swipe:left shows the next page, swipe:right the one before
			long t = SystemClock.uptimeMillis();
			// For left the finger goes from 300 to 20 with a move at 160, so the move is 140 px
			// from the down point and the release is -280; right mirrors this.
			float from = p[1].equals("left") ? 300 : 20, to = p[1].equals("left") ? 20 : 300;
			View v = a.findViewById(R.id.viewSwitcher);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
			break;
		case "restart": // a new start of the app: new process, saved apps are read back
			controller.pause().stop().destroy();
			newProcess();
			launch();
			break;
		case "headunit": // headunit:<hex bytes> the head unit sends, e.g. a frame 55FF...FF55
			// the app's read and write share the file's one offset, which a real accessory has not: the app
			// writes nothing (write is synchronized on the manager) until its read has taken in these bytes
			USBAccessoryManager usb = service.mAccessoryManager;
			// With no manager the lock is this object; the bytes are still written, but the wait
			// is skipped because there is no stream.
			synchronized (usb != null ? usb : this) {
				try (FileOutputStream out = new FileOutputStream(channel, true)) {
					out.write(hex(p[1]));
				}
				Field f = USBAccessoryManager.class.getDeclaredField("mInputStream");
				f.setAccessible(true);
				FileInputStream in = usb != null ? (FileInputStream) f.get(usb) : null;
				try {
					// Waits at most 5 s, in 10 ms steps, for the app's read position to reach the
					// end of the file.
					for (int ms = 0; in != null && ms < 5000 && in.getChannel().position() < channel.length(); ms += 10) {
						Thread.sleep(10);
					}
				} catch (IOException e) { // the ACK closed the channel once it was read
				}
			}
			break;
		case "broadcast": // broadcast:<action>, e.g. com.soltatec.samwellcar.startaoa
			app.sendBroadcast(new Intent(p[1]));
			break;
		case "unplug": // the USB cable is pulled
			app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
			app.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
			run(300);
			// Opening without append truncates the file to zero length.
			new FileOutputStream(channel).close(); // a new connection starts on an empty channel
			break;
		case "close": // the close request to the head unit (its ACK comes in with headunit:)
			manager.sendAOAMesssageTest();
			break;
		case "menu": // the options menu
			RoboMenu menu = new RoboMenu(a);
			// The activity fills RoboMenu as it would a real menu; only the titles are printed.
			a.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				System.out.println("menu item: " + menu.getItem(i).getTitle());
			}
			break;
		case "wait":
			run(Long.parseLong(p[1]));
			break;
		default:
			System.out.println("unknown step " + step);
		}
	}

	/** The phone has this launchable app; its icon is a BitmapDrawable (192 px: CarModeDlg badges it at x 130). */
	public static void install(String pkg, String label) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// Both labels are set, so the label is found whether it is read from the activity or from
		// its application.
		ActivityInfo act = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		act.nonLocalizedLabel = label;
		act.applicationInfo.nonLocalizedLabel = label;
		// Icon id 1 is the id that addDrawableResolution below maps to the bitmap.
		act.icon = 1;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)));
	}

	/** A new process of the app: it starts without the last one's CarModeData singleton. */
	public static void newProcess() throws Exception {
		// Throws NoSuchFieldException if CarModeData has no field named singleton; setting it on a
		// null target works because the field is static.
		Field f = CarModeData.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static GridView page(Activity a) {
		return (GridView) ((CarModeSwitcher) a.findViewById(R.id.viewSwitcher)).getCurrentView();
	}

	private static GridView visibleGrid(Activity a) {
		// The two app-list grids are checked in order; when neither is visible the home page grid
		// is returned, which is how show tells whether an app grid is open.
		for (int id : new int[] { R.id.gridView_applist, R.id.gridView_apptypelist }) {
			if (a.findViewById(id).getVisibility() == View.VISIBLE) {
				return a.findViewById(id);
			}
		}
		return page(a);
	}

	private String label(Object item) {
		// App-list grids hold ResolveInfo entries and home pages hold DataItem ones; anything else
		// fails the cast.
		if (item instanceof ResolveInfo) {
			return ((ResolveInfo) item).loadLabel(app.getPackageManager()).toString();
		}
		return ((CarModeData.DataItem) item).dataName;
	}

	private String items(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append('[').append(label(grid.getAdapter().getItem(i))).append("] ");
		}
		return sb.toString();
	}

	private void show(String step) throws Exception {
		MainActivity a = controller.get();
		CarModeData data = CarModeData.getSingleton();
		CarModeSwitcher switcher = a.findViewById(R.id.viewSwitcher);
		System.out.println("== " + step);
		// mCurrScreen counts from 0, so one is added for the printout.
		System.out.println("home, page " + (data.mCurrScreen + 1) + " of " + data.getScreenNumber()
				+ (switcher.mbIsDelete ? " (delete mode)" : "") + ": " + items(page(a)));
		if (visibleGrid(a) != page(a)) {
			System.out.println("app grid: " + items(visibleGrid(a)));
		}
		if (a.findViewById(R.id.delete_ack).getVisibility() == View.VISIBLE) {
			System.out.println("delete? [删除] [取消]");
		}
		if (toastsShown < ShadowToast.shownToastCount()) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Drains every activity started since the last printout. A VersionInfoActivity intent is
		// also built and idled so that its binding and receiver run, and its three lines are
		// printed.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			System.out.println("started: " + (i.getComponent() != null ? i.getComponent().flattenToShortString() : i));
			if (i.getComponent() != null && i.getComponent().getClassName().equals(VersionInfoActivity.class.getName())) {
				Activity v = Robolectric.buildActivity(VersionInfoActivity.class, i).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				for (int id : new int[] { R.id.id_textview_apk_version, R.id.id_textview_ame_version,
						R.id.id_textview_binaryfile_version }) {
					System.out.println("  " + ((TextView) v.findViewById(id)).getText());
				}
			}
		}
		System.out.println("AOA: " + manager.getAOAConnectStatus() + ", sent to the head unit: " + channel.length()
				+ " bytes, orientation mode: " + OrientaionChangeHelper.miCurOrientation);
	}

	private static byte[] hex(String s) {
		// Two hex characters make one byte, and an odd last character is ignored, so "55FF5" gives
		// 55 FF; parseInt accepts either letter case.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
