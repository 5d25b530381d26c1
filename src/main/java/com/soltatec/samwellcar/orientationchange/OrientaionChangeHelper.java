/*
 * Forces the screen orientation by attaching an invisible 1x1 system overlay whose layout asks for
 * the chosen orientation, and removes that overlay to hand orientation back to the sensor. All
 * state is static: the single overlay view and the last requested mode, which callers read to
 * decide the next toggle.
 */
package com.soltatec.samwellcar.orientationchange;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class OrientaionChangeHelper 
{
	/**
	 * These values match the ActivityInfo.SCREEN_ORIENTATION_* codes because they are written
	 * straight into LayoutParams.screenOrientation.
	 */
	public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_SENSOR = 4;
    public static final int ORIENTATION_SENSOR_LANSCAPE = 6;
    public static final int ORIENTATION_SENSOR_PORTRAIT = 7;
    
    public static int miCurOrientation = ORIENTATION_SENSOR ;
    
    
    private static View mView = null;
    
    
    public static synchronized void setOrientation(Context context, int orientation) {
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		CustomLayout cuslayout = new CustomLayout(orientation);
		// Only the two fixed modes keep an overlay, and any earlier one is removed first, so at
		// most one view is ever attached. Sensor modes just remove the overlay and leave
		// orientation to the rest of the system.
		if (orientation == ORIENTATION_LANDSCAPE || orientation == ORIENTATION_PORTRAIT) 
		{
			if (mView != null) 
			{
				wm.removeView(mView);
				mView = null;
			}
			mView = new View(context);
			wm.addView(mView, cuslayout);
		}
		else if (mView != null) 
		{
			wm.removeView(mView);
			mView = null;
		}
		miCurOrientation = orientation;
	}
    
    
    private static class CustomLayout extends WindowManager.LayoutParams {
		public CustomLayout(int screenOrientation) {
			super(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.RGBX_8888);
			gravity = Gravity.TOP ;
			this.screenOrientation = screenOrientation;
			// always make it tiny. we only want the effects; not hijack the
			// entire damn screen.
			width = 1;
			height = 1;
		}
	}
}
