/*
 * Plain holder for one app's label, package, name, icon and launch Intent; every setter stores the
 * reference it is given unchecked, so null is allowed and is returned later as is.
 */
package com.soltatec.samwellcar.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 应用相关信息
 *
 */
public class AppInfo {
	/** 应用名称 */
	private String mstrlabel;
	/** 应用包名 */
	private String mstrpkg;	
	/**应用名*/
	private String mstrname;
	/** 应用图标 */
	private Drawable micon;
	/** 应用Intent */
	private Intent mintent;

	public String getAppLabel() { return mstrlabel; }
	public void setAppLabel(String strlabel) { mstrlabel = strlabel; }

	public String getAppPackage() { return mstrpkg; }
	public void setAppPackage(String strpkg) { mstrpkg = strpkg; }
	
	public String getAppName() { return mstrname; }
	public void setAppName(String strname) { mstrname = strname; }

	
	public Drawable getAppIcon() { return micon; }
	public void setAppIcon(Drawable icon) { micon = icon;}

	/**
	 * The stored Intent is the caller's own object, so changes the caller makes to it later show
	 * up here.
	 */
	public Intent getAppIntent() { return mintent; }
	public void setAppIntent(Intent intent) { mintent = intent;}
}
