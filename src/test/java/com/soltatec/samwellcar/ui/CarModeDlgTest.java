/*
 * Shows CarModeDlg over a set-up MainActivity with ScreenCapService bound. It checks that the four
 * fixed buttons start the matching com.soltatec apps, and that the add button opens a grid of
 * installed apps whose tapped entry joins the switcher's pages. It also checks that delete mode
 * suppresses that grid. AppStart.newProcess runs first so pages kept from an earlier test are not
 * reused.
 */
package com.soltatec.samwellcar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;

import com.soltatec.samwellcar.AppStart;
import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.services.ScreenCapService;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car-mode dialog's app buttons and its add-an-app grid. */
@RunWith(RobolectricTestRunner.class)
public class CarModeDlgTest {
	private Application app;
	private CarModeDlg dlg;

	@Before
	public void setUp() throws Exception {
		AppStart.newProcess();
		app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "weather", "player", "poi", "news" }) {
			AppStart.install("com.soltatec." + name, name);
		}
		AppStart.install("com.example.navigator", "Navigator");
		AppStart.install("com.example.maps", "Maps");
		ScreenCapService service = Robolectric.setupService(ScreenCapService.class);
		// Any bindService for ScreenCapService receives this running service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapService.class),
				service.onBind(null));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		dlg = new CarModeDlg(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen, a);
		dlg.show();
	}

	private GridView grid() {
		return dlg.findViewById(R.id.carmode_apps_list);
	}

	private GridView page() {
		return (GridView) ((CarModeSwitcher) dlg.findViewById(R.id.viewSwitcher)).getCurrentView();
	}

	private String pageNames() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < page().getCount(); i++) {
			// Reads items from the switcher's current view only, so names on other pages are not
			// included.
			sb.append(' ').append(((CarModeData.DataItem) page().getItemAtPosition(i)).dataName);
		}
		return sb.toString().trim();
	}

	@Test
	public void buttonsOpenTheirAppsAndAddPutsTheTappedAppOnThePages() {
		int[] buttons = { R.id.carmode_btn_weather, R.id.carmode_btn_music, R.id.carmode_btn_search,
				R.id.carmode_btn_news };
		String[] apps = { "weather", "player", "poi", "news" };
		for (int i = 0; i < buttons.length; i++) {
			dlg.findViewById(buttons[i]).performClick();
			// The buttons map in order to weather, player, poi and news.
			assertEquals("com.soltatec." + apps[i], shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		}
		// a button whose app is not installed starts nothing
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.soltatec.news", "com.soltatec.news.Main"));
		dlg.findViewById(R.id.carmode_btn_news).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Maps gets an adaptive icon, so adding it also goes through that icon type.
		MainActivityTest.adaptiveIcon("com.example.maps");

		for (String pkg : new String[] { "com.example.navigator", "com.example.maps" }) {
			dlg.findViewById(R.id.carmode_btn_add).performClick();
			assertEquals(View.VISIBLE, grid().getVisibility());
			for (int i = 0; i < grid().getCount(); i++) {
				if (((ResolveInfo) grid().getItemAtPosition(i)).activityInfo.packageName.equals(pkg)) {
					// Every position with a matching package is clicked, and each such tap hides
					// the grid again.
					grid().performItemClick(null, i, i);
				}
			}
			assertEquals(View.INVISIBLE, grid().getVisibility());
		}
		// Added apps follow the six presets on this page. A long label is cut to four characters
		// plus "..", as with Navigator; Maps fits and is kept whole.
		assertEquals("导航 影视 音乐 电台 设置 添加 Navi.. Maps", pageNames());
		// Position 6 is the first added app, Navigator.
		page().performItemClick(null, 6, 6);
		assertEquals(new ComponentName("com.example.navigator", "com.example.navigator.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void addShowsNoGridInDeleteMode() {
		// A long press on the page turns on delete mode.
		page().getOnItemLongClickListener().onItemLongClick(page(), null, 0, 0);
		dlg.findViewById(R.id.carmode_btn_add).performClick();
		assertEquals(View.INVISIBLE, grid().getVisibility());
	}
}
