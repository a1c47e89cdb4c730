/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * Logs through android.util.Log, tagged with the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg) {
		String caller = new Throwable().getStackTrace()[1].getClassName();
		Log.e(caller.substring(caller.lastIndexOf('.') + 1), msg);
	}
}
