package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * Gson maps the JSON keys of /Api/query/collegesList and /Api/query/college to these field names.
 */
public class YuanXiaoBean {
	private String CollegeName; // 院校名称
	private String MOECode; // 院校代码
	private String Logo; // 图标URL
	private String CollegeIntr; // 院校简介(gb2312编码)
	private String CollegeRules; // 招生章程(gb2312编码)
	private String HisAdmission; // 历年录取(gb2312编码)

	public static YuanXiaoBean fromJson(String json) {
		YuanXiaoBean data = new YuanXiaoBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, YuanXiaoBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getCollegeName() {
		return CollegeName;
	}

	public String getMOECode() {
		return MOECode;
	}

	public String getLogo() {
		return Logo;
	}

	public String getCollegeIntr() {
		return CollegeIntr;
	}

	public String getCollegeRules() {
		return CollegeRules;
	}

	public String getHisAdmission() {
		return HisAdmission;
	}

}
