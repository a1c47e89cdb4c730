/*
 * Shows a short toast through the application instance, so callers need no Activity at hand.
 */
package com.obvatix.kszs2.util;

import android.widget.Toast;

import com.obvatix.kszs2.MainApp;

public class ToastUtil {

	public static void showToast(String msg) {
		Toast.makeText(MainApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
