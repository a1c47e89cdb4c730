/*
 * A category group record that is parsed from JSON and written back with Gson. selected is its
 * only setter, so callers mark the current choice on it, and toJson carries that flag along with
 * the server fields.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * 专业类别分组(asGroups的一项)；Gson uses these field names as the JSON keys.
 */
public class YtlbBean {
	private String ytlbdm; // 类别代码
	private String ytlbmc; // 类别名称
	private int zys; // 专业数
	private String zytj; // "1"时可专业调剂
	private boolean selected; // 是否为当前所选

	/**
	 * On a parse exception it returns the fresh bean: null strings, zys 0 and selected false.
	 */
	public static YtlbBean fromJson(String json) {
		YtlbBean data = new YtlbBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, YtlbBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getYtlbdm() {
		return ytlbdm;
	}

	public String getYtlbmc() {
		return ytlbmc;
	}

	public int getZys() {
		return zys;
	}

	public String getZytj() {
		return zytj;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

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
