/*
 * Holds one entry's display value, its code in realvalue, category label, group name, note and
 * three flags, and converts the entry to and from JSON with Gson, whose field names serve as the
 * JSON keys.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

public class ZhiyuanItemBean {
	
	private String value; // 该字段的值，例如：上海市
	private String label; // 类别，例如：一，一般志愿，平行志愿--院校志愿
	private String name; // 志愿组名（批次+志愿序号，例如：11或21或1等）
	private String notice; // 该字段备注信息
	private boolean status;
	/**
	 * Gson builds the bean through its no-arg constructor, so JSON without this key keeps true.
	 */
	private boolean visible = true;
	private String realvalue; // 该字段的真实值或代号
	private boolean isCheckBox = false;

	/**
	 * Malformed JSON makes Gson throw; the error is swallowed and a fresh default bean is
	 * returned. A null or empty string makes Gson return null instead.
	 */
	public static ZhiyuanItemBean fromJson(String json) {
		ZhiyuanItemBean data = new ZhiyuanItemBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, ZhiyuanItemBean.class);
		} catch (Exception ex) {
		}
		return data;
	}
	
	

	public boolean getIsCheckBox() {
		return isCheckBox;
	}



	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getNotice() {
		return notice;
	}

	public String getRealvalue() {
		return realvalue;
	}

	public boolean getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setCheckBox(boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}


	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}


	public void setNotice(String notice) {
		this.notice = notice;
	}


	public void setRealvalue(String realvalue) {
		this.realvalue = realvalue;
	}


	public void setStatus(boolean status) {
		this.status = status;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	

	/**
	 * Returns an empty string if serialization throws; the checkbox flag is written under the key
	 * isCheckBox, taken from the field name rather than the setter.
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
