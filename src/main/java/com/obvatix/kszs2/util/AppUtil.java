/*
 * Static helpers: reading a bundled asset as UTF-8 text, hashing a string to MD5 hex, and writing
 * small integers as Chinese numerals.
 */
package com.obvatix.kszs2.util;

import com.obvatix.kszs2.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class AppUtil {

	private static final String NUMERALS = "零一二三四五六七八九";

	/**
	 * 读取assets中的文本文件(UTF-8)，读取失败返回空串
	 */
	public static String readAssetFile(String path) {
		try {
			InputStream in = MainApp.getInstance().getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies the stream in 4096-byte chunks until read reports end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * MD5，小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps each signed byte to 0–255, and %02x pads it to two
				// digits, so the digest always becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 0-99转中文数字：1->一，10->十，12->十二，20->二十
	 */
	public static String toChineseNumeral(int n) {
		// Only 0 to 99 are handled; 0–9 index straight into NUMERALS.
		if (n < 10) {
			return String.valueOf(NUMERALS.charAt(n));
		}
		// The tens digit is written only from 20 up, so 15 gives 十五 and 35 gives 三十五. A zero units
		// digit adds nothing, so 30 gives 三十.
		String s = (n >= 20 ? String.valueOf(NUMERALS.charAt(n / 10)) : "") + "十";
		return n % 10 == 0 ? s : s + NUMERALS.charAt(n % 10);
	}
}
