/*
 * Process-wide singleton that holds the car-mode shortcut list, splits it into pages of eight and
 * turns a tap on the current page into an action. m_dataItemTotalList is the master list;
 * setMenuItems() rebuilds mScreens from it and must run again after any add or remove. A tapped
 * slot maps to index mCurrScreen × 8 + position; special package strings open an app grid or the
 * version screen through the activity, and any other entry is launched by its package and class.
 * setActivity() and SetLinearLayout() must come first, since launching and the page dots use what
 * they store.
 */
package com.soltatec.samwellcar.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltatec.samwellcar.R;

import java.util.ArrayList;

/*
 * CarMode data 单例模式
 */
public class CarModeData {
	/**
	 * Page size: slots per page, also the multiplier from page index to list offset.
	 */
	public static final int NUMBER_IN_ONE_SCREEN = 8;

	private MainActivity baseactivity;

	LinearLayout Lineimageview;

	Drawable currentIcon;

	Drawable normalIcon;

	/**
	 * Index of the page being shown; drives both the index mapping and which page dot is
	 * highlighted.
	 */
	public int mCurrScreen = 0;

	ArrayList<MenuDataOneScreen> mScreens = new ArrayList<MenuDataOneScreen>();

	public ArrayList<DataItem> m_dataItemTotalList = new ArrayList<DataItem>();

	private static volatile CarModeData singleton = null;

	/**
	 * Double-checked locking: the volatile field lets later calls skip the lock, and the second
	 * null test inside the lock stops two threads from each creating an instance.
	 */
	public static CarModeData getSingleton() {
		if (singleton == null) {
			synchronized (CarModeData.class) {
				if (singleton == null) {
					singleton = new CarModeData();
				}
			}
		}

		return singleton;
	}

	private CarModeData() {
	}

	public void setMenuItems() {

		ArrayList<DataItem> dataItems = m_dataItemTotalList;
		// Ceiling division: 19 items give 19 / 8 = 2 plus 1 for the remainder, so 3 pages holding
		// 8, 8 and 3; an empty list gives 0 pages.
		int screenNum = (dataItems.size()) / NUMBER_IN_ONE_SCREEN
				+ ((dataItems.size()) % NUMBER_IN_ONE_SCREEN == 0 ? 0 : 1);
		mScreens.clear();
		int pos = 0;
		for (int i = 0; i < screenNum; i++) {
			MenuDataOneScreen screen = new MenuDataOneScreen();

			for (int j = 0; j < NUMBER_IN_ONE_SCREEN; j++) {
				if (pos <= dataItems.size() - 1) {
					screen.mDataItems.add(dataItems.get(pos));
					++pos;
				}
			}
			mScreens.add(screen);
		}

	}

	public int getScreenNumber() {
		return mScreens.size();
	}

	/**
	 * Returns 0 both with no pages and with one page, so callers cannot tell those apart from this
	 * value.
	 */
	public int getLastScreen() {
		return (mScreens.size() > 0) ? (mScreens.size() - 1) : 0;
	}

	/**
	 * Null only when there are no pages; otherwise screenIndex must be below getScreenNumber() or
	 * ArrayList.get throws.
	 */
	public MenuDataOneScreen getScreen(int screenIndex) {
		return (mScreens.size() > 0) ? mScreens.get(screenIndex) : null;
	}

	void setActivity(MainActivity activity) {
		baseactivity = activity;
	}

	void StartAPK(int position) {

		// Page 1, slot 3 maps to list index 1 × 8 + 3 = 11; an index past the end is ignored.
		int count = mCurrScreen * NUMBER_IN_ONE_SCREEN + position;
		if (count < m_dataItemTotalList.size()) {

			String strpkg = m_dataItemTotalList.get(count).strPkg;
			// show load app UI
			if (strpkg.equals("com.example.soltatec.navi")){
				baseactivity.loadApps(MainActivity.APP_FILTER_NAVI);
				baseactivity.showAppGrid(MainActivity.APP_FILTER_NAVI,true);
			}
			else if (strpkg.equals("com.example.soltatec.video")){
				baseactivity.loadApps(MainActivity.APP_FILTER_VIDEO);
				baseactivity.showAppGrid(MainActivity.APP_FILTER_NAVI,true);
			}
			else if (strpkg.equals("com.example.soltatec.music")){
				baseactivity.loadApps(MainActivity.APP_FILTER_MUSIC);
				baseactivity.showAppGrid(MainActivity.APP_FILTER_NAVI,true);
			}
			else if (strpkg.equals("com.example.soltatec.radio")){
				baseactivity.loadApps(MainActivity.APP_FILTER_RADIO);
				baseactivity.showAppGrid(MainActivity.APP_FILTER_NAVI,true);
			}
			else if (strpkg.equals("com.example.soltatec.phone")){
				// phone entry does nothing here
			}
			else if (strpkg.equals("com.example.soltatec.set")){
				if (baseactivity != null){
					Intent intent = new Intent();
					intent.setClass(baseactivity.getApplicationContext(), VersionInfoActivity.class);
					baseactivity.startActivity(intent);
				}
			}
			else if (strpkg.equals("com.example.soltatec.add")){
				baseactivity.loadApps(MainActivity.APP_FILTER_DEFAULT);
				baseactivity.showAppGrid(MainActivity.APP_FILTER_DEFAULT,true);
			}
			// start app
			else{			
				// Ordinary entries are started by an explicit ComponentName built from the stored
				// package and class.
				DataItem item = m_dataItemTotalList.get(count);
				String pkg = item.strPkg;
				String cls = item.strCls;
				ComponentName componet = new ComponentName(pkg, cls);
				Intent i = new Intent();
				i.setComponent(componet);
				baseactivity.startActivity(i);
			}				
		}
		
	}
	
	/**
	 * Shows only the delete confirmation and passes on the page-relative slot; the item itself is
	 * removed later by RemoveAPK.
	 */
	public void removeAppAck(int position) {

		int count = mCurrScreen * NUMBER_IN_ONE_SCREEN + position;
		if (count < m_dataItemTotalList.size()) {
			
			baseactivity.showDeleteAck(true,false,position);
		}
		
	}
	
	/**
	 * Removes from the master list alone; mScreens still holds the old item until setMenuItems()
	 * is called again.
	 */
	void RemoveAPK(int position) {

		int count = mCurrScreen * NUMBER_IN_ONE_SCREEN + position;
		if (count < m_dataItemTotalList.size()) {
			m_dataItemTotalList.remove(count);
		}
	}

	void SetLinearLayout(LinearLayout ln, Drawable currentIcon,
			Drawable normalIcon) {
		Lineimageview = ln;
		this.currentIcon = currentIcon;
		this.normalIcon = normalIcon;
	}

	/**
	 * Rebuilds the page dots: one ImageView per page with the current page's dot highlighted;
	 * baseactivity must be set, since it creates the views and supplies the margin.
	 */
	void addPageImage() {

		int nmax = mScreens.size();

		if (Lineimageview != null) {
			Lineimageview.removeAllViews();
		}
		for (int i = 0; i < nmax; i++) {

			ImageView iv = new ImageView(baseactivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = baseactivity.getUISize(R.dimen.hotset_space);

			iv.setLayoutParams(lp);
			if (i == mCurrScreen) {
				iv.setImageDrawable(currentIcon);
			} else {
				iv.setImageDrawable(normalIcon);
			}
			if (Lineimageview != null) {
				Lineimageview.addView(iv);
			}
		}
	}
	
	/**
	 * Same index formula as StartAPK, but without a bounds check.
	 */
	public int getCurSelectedPosition(int iposition){
		return mCurrScreen*NUMBER_IN_ONE_SCREEN+iposition;
	}

	/*
	 * 一屏中显示的data
	 */
	public static class MenuDataOneScreen {
		ArrayList<DataItem> mDataItems = new ArrayList<DataItem>();
	}

	/**
	 * bmpNormal is the plain icon and bmpDelete the same icon with a delete badge drawn on it.
	 */
	public static class DataItem {
		public String dataName;
		public Bitmap bmpNormal;
		public Bitmap bmpDelete;
		public boolean bPreset;
		public String strPkg;
		public String strCls;
	}
}
