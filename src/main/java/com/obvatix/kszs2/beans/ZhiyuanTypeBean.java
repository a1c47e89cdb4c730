/*
 * Carries one category, type and type-name triple read from JSON with Gson, with keys matching the
 * field names as in the sample values beside each field.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

public class ZhiyuanTypeBean {
	private String aspirationCategories;//"aspirationCategories": "地方专项计划",
	private String aspirationType;//"aspirationType": "dfzx",
	private String aspirationTypeName;//"aspirationTypeName": "地方专项"
	

	/**
	 * Parse errors are swallowed and leave an all-null bean; null or empty input gives null from
	 * Gson, so callers need to check both cases.
	 */
	public static ZhiyuanTypeBean fromJson(String json) {
		ZhiyuanTypeBean data = new ZhiyuanTypeBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, ZhiyuanTypeBean.class);
		} catch (Exception ex) {
		}
		return data;
	}
	
	

	public String getAspirationCategories() {
		return aspirationCategories;
	}



	public String getAspirationType() {
		return aspirationType;
	}



	public String getAspirationTypeName() {
		return aspirationTypeName;
	}


	public void setAspirationCategories(String aspirationCategories) {
		this.aspirationCategories = aspirationCategories;
	}


	public void setAspirationType(String aspirationType) {
		this.aspirationType = aspirationType;
	}


	public void setAspirationTypeName(String aspirationTypeName) {
		this.aspirationTypeName = aspirationTypeName;
	}



}
