package com.soltatec.samwellcar.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;

import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.services.ScreenCapService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the car-mode dialog's app buttons and its add-an-app grid. */
@RunWith(RobolectricTestRunner.class)
public class CarModeDlgTest {
	private Application app;
	private CarModeDlg dlg;

	@Before
	public void setUp() throws Exception {
		Field singleton = CarModeData.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "weather", "player", "poi", "news" }) {
			install("com.soltatec." + name, name);
		}
		install("com.example.navigator", "Navigator");
		install("com.example.maps", "Maps");
		ScreenCapService service = Robolectric.setupService(ScreenCapService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCapService.class),
				service.onBind(null));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		dlg = new CarModeDlg(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen, a);
		dlg.show();
	}

	/** A launcher app; 192 px icon, as the dialog draws its delete badge at x = 130. */
	private void install(String pkg, String label) {
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo act = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		act.applicationInfo.nonLocalizedLabel = label;
		act.icon = 1;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)));
	}

	private GridView grid() {
		return (GridView) dlg.findViewById(R.id.carmode_apps_list);
	}

	private GridView page() {
		return (GridView) ((CarModeSwitcher) dlg.findViewById(R.id.viewSwitcher)).getCurrentView();
	}

	private String pageNames() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < page().getCount(); i++) {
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
			assertEquals("com.soltatec." + apps[i], shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		}

		for (String pkg : new String[] { "com.example.navigator", "com.example.maps" }) {
			dlg.findViewById(R.id.carmode_btn_add).performClick();
			assertEquals(View.VISIBLE, grid().getVisibility());
			for (int i = 0; i < grid().getCount(); i++) {
				if (((ResolveInfo) grid().getItemAtPosition(i)).activityInfo.packageName.equals(pkg)) {
					grid().performItemClick(null, i, i);
				}
			}
			assertEquals(View.INVISIBLE, grid().getVisibility());
		}
		assertEquals("导航 影视 音乐 电台 设置 添加 Navi.. Maps", pageNames());
		page().performItemClick(null, 6, 6);
		assertEquals(new ComponentName("com.example.navigator", "com.example.navigator.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void addShowsNoGridInDeleteMode() {
		page().getOnItemLongClickListener().onItemLongClick(page(), null, 0, 0);
		dlg.findViewById(R.id.carmode_btn_add).performClick();
		assertEquals(View.INVISIBLE, grid().getVisibility());
	}
}
