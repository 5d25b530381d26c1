/*
 * Dialog for car mode: a pager of shortcuts from the shared CarModeData, four fixed buttons that
 * launch set packages, and a hidden grid of every launcher app on the device. Choosing an app in
 * the grid builds a shortcut with its label and two icon bitmaps, appends it to the shared list,
 * refreshes the pager and hides the grid again. The button listeners and the grid all read pm,
 * which onCreate assigns after the buttons are wired but before loadApps() needs it.
 */
package com.soltatec.samwellcar.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltatec.samwellcar.R;

import java.util.Collections;
import java.util.List;

public class CarModeDlg extends Dialog {

	Context mcontext;

	public MainActivity baseactivity = null;

	CarModeSwitcher switcher;

	LayoutInflater inflaterbase;

	private PackageManager pm;

	private List<ResolveInfo> mApps;

	GridView mGrid;

	CarModeData carmodedata;

	
	Button m_btnWeather;
	Button m_btnMusic;
	Button m_btnSearch;
	Button m_btnNews;
	Button m_btnAddapp;

	/**
	 * The activity supplies resources, the package manager and startActivity for every launch made
	 * here.
	 */
	public CarModeDlg(Context context, int theme,
			MainActivity activity) {
		super(context, theme);
		baseactivity = activity;
		mcontext = context;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflaterbase = getLayoutInflater();

		View viewlayout = inflaterbase.inflate(MResource.getIdByName(
				getContext(), "layout", "carmode_dlg"), null);

		setContentView(viewlayout);

		carmodedata = CarModeData.getSingleton();
		// Binds the shared data to this dialog's activity, so launches and page dots made from the
		// data use it.
		carmodedata.setActivity(baseactivity);

		LinearLayout ln = findViewById(R.id.ll_main_2);
		Drawable bgSelected = baseactivity.getResources().getDrawable(
				R.drawable.app_page_c);
		Drawable bgNormal = baseactivity.getResources().getDrawable(
				R.drawable.app_page_n);
		// The container and the two drawables used to draw one dot per page, highlighted for the
		// current page.
		carmodedata.SetLinearLayout(ln, bgSelected, bgNormal);
		
		switcher = findViewById(R.id.viewSwitcher);
		switcher.setData();

		
		// 添加应用
		m_btnAddapp = findViewById(R.id.carmode_btn_add);
		m_btnAddapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app grid opens only while the pager is not in delete mode.
				if (switcher.mbIsDelete == false){
					mGrid.setVisibility(View.VISIBLE);	
				}				
            }
        });

		m_btnWeather = findViewById(R.id.carmode_btn_weather);
		m_btnWeather.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = "com.soltatec.weather";
				// getLaunchIntentForPackage gives null when the package is absent or has no
				// launcher activity, in which case the tap does nothing.
				Intent intent = pm.getLaunchIntentForPackage(strName);
				if (intent != null) {
					baseactivity.startActivity(intent);
				}
            }
        });
		
		m_btnMusic = findViewById(R.id.carmode_btn_music);
		m_btnMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = "com.soltatec.player";
				Intent intent = pm.getLaunchIntentForPackage(strName);
				if (intent != null) {
					baseactivity.startActivity(intent);
				}
            }
        });
		
		m_btnSearch = findViewById(R.id.carmode_btn_search);
		m_btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = "com.soltatec.poi";
				Intent intent = pm.getLaunchIntentForPackage(strName);
				if (intent != null) {
					baseactivity.startActivity(intent);
				}
            }
        });
		
		m_btnNews = findViewById(R.id.carmode_btn_news);
		m_btnNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = "com.soltatec.news";
				Intent intent = pm.getLaunchIntentForPackage(strName);
				if (intent != null) {
					baseactivity.startActivity(intent);
				}
            }
        });

		// pm must be set before loadApps(); the button listeners read it only when tapped, so
		// setting it after wiring them still works.
		pm = baseactivity.getPackageManager();
		// app gridview
		loadApps();
		mGrid = findViewById(R.id.carmode_apps_list);
		mGrid.setAdapter(new AppsAdapter());
		mGrid.setOnItemClickListener(listener);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Shows only icons, in 250 × 250 cells, reusing convertView when given; positions index mApps
	 * directly.
	 */
	public class AppsAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;

			if (convertView == null) {
				i = new ImageView(mcontext);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new AbsListView.LayoutParams(250, 250));
			} else {
				i = (ImageView) convertView;
			}

			ResolveInfo info = mApps.get(position);
			i.setImageDrawable(info.loadIcon(pm));
			return i;
		}

		@Override
		public final int getCount() {
			return mApps.size();
		}

		@Override
		public final Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Collects every activity that can appear in the launcher, sorted by display label; the
	 * adapter and the click listener both rely on this order.
	 */
	private void loadApps() {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		mApps = pm.queryIntentActivities(intent, 0);
		Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
	}

	ApplicationInfo appInfo = null;

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position matches mApps because the adapter shows mApps in the same order.
			ResolveInfo info = mApps.get(position);
			String pkg = info.activityInfo.packageName;
			String cls = info.activityInfo.name;
			try {
				appInfo = pm.getApplicationInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				appInfo = null;
			}
			String applicationName = pm
					.getApplicationLabel(appInfo).toString();

			// Labels longer than four characters are cut to four plus "..": "Navigation" becomes
			// "Navi..".
			if (applicationName.length() > 4){
				applicationName = applicationName.substring(0, 4)+"..";
			}
			Drawable d1 = info.loadIcon(pm);
			// Two separate bitmaps from one icon: b1 stays plain, while b2 gets the delete badge
			// drawn at x 130, y 0.
			Bitmap b1 = drawableToBitmap(d1);
			Bitmap b2 = drawableToBitmap(d1);
			Bitmap b3 = BitmapFactory.decodeResource(baseactivity.getResources(), R.drawable.app_del);
			Paint paint = new Paint(); 
			
			Canvas canvas = new Canvas(b2);
			canvas.drawBitmap(b3, 130, 0, paint); 
			canvas.save(Canvas.ALL_SAVE_FLAG); 
			canvas.restore();

			CarModeData.DataItem item = new CarModeData.DataItem();
			item.dataName = applicationName;
			item.bmpNormal = b1;
			item.bmpDelete = b2;
			item.strPkg = pkg;
			item.strCls = cls;

			// Nothing checks for duplicates, so choosing the same app twice adds a second
			// shortcut; setData() then refreshes the pager.
			carmodedata.m_dataItemTotalList.add(item);
			switcher.setData();
			mGrid.setVisibility(View.INVISIBLE);

		}

	};

	/**
	 * @param drawable
	 *            include bitmapdrawable and 9patchdrawable..
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap takes the drawable's intrinsic size; a drawable with no intrinsic size
		// reports -1, which makes createBitmap throw. Non-opaque drawables get ARGB_8888 to keep
		// alpha, opaque ones the smaller RGB_565.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		Bitmap bitmap = Bitmap
				.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

}
