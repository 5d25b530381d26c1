/*
 * Launches MainActivity with ScreenCapService running and bound, and works through the home
 * screen. It covers the preset page, the category lists, adding apps from the all-apps grid, and
 * saving them to the SHP_INFO file. It also covers restoring that list in a new process, delete
 * mode, paging with dots, the settings and version screens, the options menu, and broadcast
 * handling. AppStart installs fake apps and separates a fresh process, which reads the saved list,
 * from a second launch in the same process, which keeps the pages. launch idles the main looper so
 * work posted during startup is done before any assertion.
 */
package com.soltatec.samwellcar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltatec.samwellcar.AppStart;
import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.services.ScreenCapService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The home screen as a phone runs it, with the host's part (apps, bound service). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private ScreenCapService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test starts as a fresh process, so no pages carry over from the previous test.
		AppStart.newProcess();
		service = Robolectric.setupService(ScreenCapService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ScreenCapService.class), service.onBind(null));
	}

	private MainActivity launch() {
		// setup runs create, start and resume, and the idle then lets work posted during them
		// finish.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private static GridView page(MainActivity a) {
		return (GridView) ((CarModeSwitcher) a.findViewById(R.id.viewSwitcher)).getCurrentView();
	}

	static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		// Names come from the adapter's items in order, joined by single spaces.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(((CarModeData.DataItem) grid.getAdapter().getItem(i)).dataName).append(' ');
		}
		return sb.toString().trim();
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(null, position, position);
	}

	/** The app's launcher icon becomes an adaptive icon, as on recent phones. */
	static void adaptiveIcon(String pkg) {
		GradientDrawable layer = new GradientDrawable();
		layer.setSize(288, 288); // shown at 192 px, as the other icons
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addDrawableResolution(pkg, 1,
				new AdaptiveIconDrawable(layer, layer));
	}

	/** Taps 添加, then the app with this label in the grid of all apps. */
	private static void add(MainActivity a, String label) {
		GridView applist = a.findViewById(R.id.gridView_applist);
		// The add entry is the last item on the current page.
		tap(page(a), page(a).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, applist.getVisibility());
		for (int i = 0; i < applist.getAdapter().getCount(); i++) {
			// Labels exist only on built item views, so each one is inflated to compare its text.
			View item = applist.getAdapter().getView(i, null, applist);
			if (label.equals(((TextView) item.findViewById(R.id.applist_label)).getText().toString())) {
				tap(applist, i);
			}
		}
	}

	private String sharedInfo() throws Exception {
		// Reads the saved list file directly from the app's files directory.
		return new String(Files.readAllBytes(new File(app.getFilesDir(), MainActivity.SHP_INFO).toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void homeScreenShowsPresetsStartsServiceAndToastsStatus() {
		MainActivity a = launch();
		// Six presets fit on one page, so the hotseat holds one dot.
		assertEquals("导航 影视 音乐 电台 设置 添加", names(page(a)));
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.linearlayout_hotseat)).getChildCount());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ScreenCapService.class.getName(), started.getComponent().getClassName());
		// The extra is read with default true, so a missing extra would fail here as well as a
		// true one.
		assertFalse(started.getBooleanExtra("bNeedStartAOA", true));
		assertEquals("请重新插拔数据线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryButtonsShowTheirAppsLaunchOneAndClose() {
		AppStart.install("com.example.notes", "Notes");
		MainActivity a = launch();
		GridView typelist = a.findViewById(R.id.gridView_apptypelist);

		// With no music app installed, a tap only shows a toast and the list stays hidden.
		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_MUSIC);
		assertEquals("无应用程序", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, typelist.getVisibility());

		// A com.baidu.navi app is listed under navigation. The activity is launched again so the
		// new install is seen.
		AppStart.install("com.baidu.navi", "Baidu Navi");
		a = launch();
		typelist = a.findViewById(R.id.gridView_apptypelist);
		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_NAVI);
		assertEquals(View.VISIBLE, typelist.getVisibility());
		assertEquals(1, typelist.getAdapter().getCount());
		// Starting an app from the list also closes the list.
		tap(typelist, 0);
		assertEquals("com.baidu.navi", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(View.INVISIBLE, typelist.getVisibility());

		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_NAVI);
		// The list closes on a tap on the background and on back, and back does not finish the
		// activity.
		a.findViewById(R.id.RelativeLayout_click_bg).performClick();
		assertEquals(View.INVISIBLE, typelist.getVisibility());
		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_NAVI);
		a.onBackPressed();
		assertEquals(View.INVISIBLE, typelist.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void addedAppsAreSavedRestoredStartedAndDeleted() throws Exception {
		AppStart.install("com.example.alpha", "Alpha");
		AppStart.install("com.example.beta", "Beta");
		adaptiveIcon("com.example.beta");
		MainActivity a = launch();
		add(a, "Alpha");
		add(a, "Beta");
		assertEquals("导航 影视 音乐 电台 设置 Alpha Beta 添加", names(page(a)));
		// One CRLF-ended line per added app. The ids 5 and 6 match the apps' positions on the
		// page; after a delete, the remaining app is saved as 5.
		assertEquals("shared_id=5shared_pkg=com.example.alpha\r\nshared_id=6shared_pkg=com.example.beta\r\n",
				sharedInfo());

		// a new start restores them, and tapping one starts it
		AppStart.newProcess();
		a = launch();
		assertEquals("导航 影视 音乐 电台 设置 Alpha Beta 添加", names(page(a)));
		// Position 6 holds Beta after the restore.
		tap(page(a), 6);
		assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"),
				shadowOf(a).getNextStartedActivity().getComponent());

		// delete mode: presets are kept, "no" keeps an app, "yes" removes it from home and the file
		CarModeSwitcher switcher = a.findViewById(R.id.viewSwitcher);
		View ack = a.findViewById(R.id.delete_ack);
		page(a).getOnItemLongClickListener().onItemLongClick(page(a), null, 0, 0);
		assertTrue(switcher.mbIsDelete);
		// In delete mode, tapping a preset shows no confirmation.
		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_NAVI);
		assertEquals(View.INVISIBLE, ack.getVisibility());
		// Position 5, Alpha, asks for confirmation.
		tap(page(a), 5);
		assertEquals(View.VISIBLE, ack.getVisibility());
		ack.findViewById(R.id.button_delete_ack_no).performClick();
		// Answering no leaves delete mode and keeps the page unchanged.
		assertFalse(switcher.mbIsDelete);
		assertEquals("导航 影视 音乐 电台 设置 Alpha Beta 添加", names(page(a)));

		page(a).getOnItemLongClickListener().onItemLongClick(page(a), null, 0, 0);
		tap(page(a), 5);
		ack.findViewById(R.id.button_delete_ack_yes).performClick();
		assertEquals("导航 影视 音乐 电台 设置 Beta 添加", names(page(a)));
		assertEquals("shared_id=5shared_pkg=com.example.beta\r\n", sharedInfo());
	}

	@Test
	public void deletingOnAScreenCreatedAgainKeepsTheOtherSavedApps() throws Exception {
		AppStart.install("com.example.alpha", "Alpha");
		AppStart.install("com.example.beta", "Beta");
		MainActivity a = launch();
		add(a, "Alpha");
		add(a, "Beta");
		a = launch(); // same process: the pages are kept, the saved list is not read again
		page(a).getOnItemLongClickListener().onItemLongClick(page(a), null, 0, 0);
		// Even though this launch did not re-read the file, deleting Alpha rewrites it with Beta
		// alone, saved as 5.
		tap(page(a), 5);
		a.findViewById(R.id.button_delete_ack_yes).performClick();
		assertEquals("导航 影视 音乐 电台 设置 Beta 添加", names(page(a)));
		assertEquals("shared_id=5shared_pkg=com.example.beta\r\n", sharedInfo());
	}

	@Test
	public void moreThanEightItemsMakePagesThatSwipeWithTheirDots() {
		MainActivity a = launch();
		CarModeSwitcher switcher = a.findViewById(R.id.viewSwitcher);
		LinearLayout dots = a.findViewById(R.id.linearlayout_hotseat);
		// Six presets plus four items make ten, more than the eight a page holds, so a second page
		// and a second dot appear.
		for (int i = 0; i < 4; i++) {
			CarModeData.DataItem item = new CarModeData.DataItem();
			item.dataName = "app" + i;
			a.addDataItem(item);
		}
		assertEquals(2, dots.getChildCount());
		// A right-to-left drag moves to the next page. The current page's dot shows main_page_c
		// and the others main_page_n.
		swipe(switcher, 300, 20);
		assertEquals("app2 app3", names(page(a)));
		assertEquals(R.drawable.main_page_c, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_page_n, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Swiping past the last page stays on it.
		swipe(switcher, 300, 20);
		assertEquals("app2 app3", names(page(a)));
		// A left-to-right drag goes back to the first page, whose eight items include app0 and
		// app1.
		swipe(switcher, 20, 300);
		assertEquals("导航 影视 音乐 电台 设置 添加 app0 app1", names(page(a)));
		assertEquals(R.drawable.main_page_c, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	private static void swipe(View v, float fromX, float toX) {
		// Down, a move to the midpoint, then up, spread over 100 ms at y 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void settingsOpensVersionInfoWithTheThreeVersions() {
		MainActivity a = launch();
		tap(page(a), MainActivity.SOLTATEC_TYPE_POSITION_SET);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(VersionInfoActivity.class.getName(), intent.getComponent().getClassName());

		// The binary version is broadcast before VersionInfoActivity exists and still shows, while
		// the AME version arrives after the activity is set up.
		app.sendBroadcast(new Intent("action_binary_version").putExtra("version", "capture-7"));
		shadowOf(Looper.getMainLooper()).idle();
		VersionInfoActivity v = Robolectric.buildActivity(VersionInfoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		app.sendBroadcast(new Intent("action_ame_version").putExtra("version", "AME-3.1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("APK版本: 1.0", text(v, R.id.id_textview_apk_version));
		assertEquals("车机版本: AME-3.1", text(v, R.id.id_textview_ame_version));
		assertEquals("录屏程序版本: capture-7", text(v, R.id.id_textview_binaryfile_version));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void optionsMenuHasSettings() {
		MainActivity a = launch();
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void broadcastsToastUsbUnpluggedAndStartAoa() {
		MainActivity a = launch();
		// An unplugged cable shows a toast and leaves the service without an accessory manager.
		a.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("USB数据线断开", ShadowToast.getTextOfLatestToast());
		assertNull(service.mAccessoryManager);
		// ACTION_CONNECT_AOA makes the service create an accessory manager and attempt a
		// connection.
		a.sendBroadcast(new Intent(MainActivity.ACTION_CONNECT_AOA));
		shadowOf(Looper.getMainLooper()).idle();
		// no head unit is plugged in, so the attempt ends disconnected
		assertTrue(service.mAccessoryManager != null);
		assertEquals(ScreenCapService.AOAConnectStatus.ENUM_AOA_DISCONNECTED,
				((ScreenCapService.ScreenCapManager) service.onBind(null)).getAOAConnectStatus());
	}
}
