/*
 * Wraps a platform ProgressDialog with a message. The caller keeps the returned dialog so it can
 * show it and later dismiss it.
 */
package com.obvatix.kszs2.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

	/**
	 * 创建显示提示文字的加载对话框(未显示，调用者show)
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}
}
