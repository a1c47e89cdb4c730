/*
 * Holds one entry of an aspiration table, converted to and from JSON by Gson. look and haswrited
 * are the only fields with setters, so they are the ones callers change after parsing.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * 志愿表中的一个志愿；Gson uses these field names as the JSON keys.
 */
public class AspirationFrameBean {
	private String zyh; // 志愿号
	private String szyh; // 志愿序号
	private String zhiymc; // 志愿名称
	private String zys; // 专业数
	private String isZyzytj; // "1"时专业调剂可填
	private boolean look;
	private boolean haswrited; // 是否已填

	/**
	 * If Gson throws on malformed text, the exception is swallowed and a fresh bean is returned,
	 * with null strings and false flags.
	 */
	public static AspirationFrameBean fromJson(String json) {
		AspirationFrameBean data = new AspirationFrameBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, AspirationFrameBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getZyh() {
		return zyh;
	}

	public String getSzyh() {
		return szyh;
	}

	public String getZhiymc() {
		return zhiymc;
	}

	public String getZys() {
		return zys;
	}

	public String getIsZyzytj() {
		return isZyzytj;
	}

	public boolean isLook() {
		return look;
	}

	public boolean getHaswrited() {
		return haswrited;
	}

	public void setLook(boolean look) {
		this.look = look;
	}

	public void setHaswrited(boolean haswrited) {
		this.haswrited = haswrited;
	}

	/**
	 * Serialises every field, including the look and haswrited flags; if serialising fails, an
	 * empty string is returned.
	 */
	public String toJson() {
		String ret = "";
		try {
			Gson gson = new Gson();
			ret = gson.toJson(this);
		} catch (Exception ex) {
		}
		return ret;
	}

}
