/*
 * A thin wrapper over the private SharedPreferences file "kszs" for strings, ints and booleans.
 * Every instance opens that same file, so values written through one are seen by the others.
 */
package com.obvatix.kszs2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在一个SharedPreferences文件中
 */
public class SettingsStore {

	private SharedPreferences sp;

	public SettingsStore(Context context) {
		this.sp = context.getSharedPreferences("kszs", Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns, at the cost
		// of blocking the calling thread; the other setters do the same.
		sp.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
