/*
 * One batch record, parsed from JSON by Gson and written back by toJson. It has no setters, so
 * every field, writed included, comes only from the JSON text. Codes such as status and isYtzy are
 * strings, to be compared against digit strings.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * 志愿批次；Gson uses these field names as the JSON keys.
 */
public class ZhiyuanCategoryBean {
	private String jddm; // 上传代码
	private String kslx; // 考生类型
	private String pcdm; // 批次代码
	private String kldm; // 科类代码
	private String jhxzdm; // 计划性质代码
	private String jdpcmc; // 批次名称
	private String isYtzy; // "1"为院校专业组
	private String status; // "0"未开始，"1"进行中，"2"已结束，"3"不显示
	private boolean writed; // 是否已填

	/**
	 * A Gson exception is swallowed; the caller then gets a bean with null codes and writed false.
	 */
	public static ZhiyuanCategoryBean fromJson(String json) {
		ZhiyuanCategoryBean data = new ZhiyuanCategoryBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, ZhiyuanCategoryBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getJddm() {
		return jddm;
	}

	public String getKslx() {
		return kslx;
	}

	public String getPcdm() {
		return pcdm;
	}

	public String getKldm() {
		return kldm;
	}

	public String getJhxzdm() {
		return jhxzdm;
	}

	public String getJdpcmc() {
		return jdpcmc;
	}

	public String getIsYtzy() {
		return isYtzy;
	}

	public String getStatus() {
		return status;
	}

	public boolean isWrited() {
		return writed;
	}

	/**
	 * If serialising fails, this returns an empty string rather than null.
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
