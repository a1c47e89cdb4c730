/*
 * Carries one plan row of five strings, codes and names keyed by the field names, and reads it
 * from JSON with Gson; it has no serializer.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

public class ZhiyuanPlanBean {
	private String jddm;// 上传代码
	private String yxdh;// 院校代号
	private String yxmc;// 院校名称
	private String zydh;// 专业代号
	private String zymc;// 专业名称
	

	/**
	 * A Gson error is swallowed and an all-null bean comes back; null or empty input returns null.
	 */
	public static ZhiyuanPlanBean fromJson(String json) {
		ZhiyuanPlanBean data = new ZhiyuanPlanBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, ZhiyuanPlanBean.class);
		} catch (Exception ex) {
		}
		return data;
	}
	
	

	public String getJddm() {
		return jddm;
	}



	public String getYxdh() {
		return yxdh;
	}



	public String getYxmc() {
		return yxmc;
	}



	public String getZydh() {
		return zydh;
	}



	public String getZymc() {
		return zymc;
	}



	public void setJddm(String jddm) {
		this.jddm = jddm;
	}



	public void setYxdh(String yxdh) {
		this.yxdh = yxdh;
	}



	public void setYxmc(String yxmc) {
		this.yxmc = yxmc;
	}



	public void setZydh(String zydh) {
		this.zydh = zydh;
	}



	public void setZymc(String zymc) {
		this.zymc = zymc;
	}

}
