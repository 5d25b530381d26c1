/*
 * Looks up a resource id by its type and entry name in the app's own package; Android returns 0
 * when nothing matches.
 */
package com.soltatec.samwellcar.ui;

import android.content.Context;

/**
 * 按名称取资源ID
 */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
