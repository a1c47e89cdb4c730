/*
 * A read-only record of one question and its reply. It has no setters, so its fields are filled
 * only by Gson in fromJson.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * Gson maps the JSON keys of /Api/user/getQuestionsList and /Api/user/showQuestion to these field names.
 */
public class DaYiBean {
	private String QuestionID;
	private String ConsultTitle; // 问题标题
	private String ConsultContent; // 问题内容
	private String ConsultObj; // 咨询院校
	private String QuestionTime; // 提问时间
	private String AnswerContent; // 回复内容，空为未回复
	private String AnswerTime; // 回复时间

	/**
	 * A parse exception is swallowed and the fresh bean is returned, so callers see null fields
	 * rather than an exception.
	 */
	public static DaYiBean fromJson(String json) {
		DaYiBean data = new DaYiBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, DaYiBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public String getConsultTitle() {
		return ConsultTitle;
	}

	public String getConsultContent() {
		return ConsultContent;
	}

	public String getConsultObj() {
		return ConsultObj;
	}

	public String getQuestionTime() {
		return QuestionTime;
	}

	public String getAnswerContent() {
		return AnswerContent;
	}

	public String getAnswerTime() {
		return AnswerTime;
	}

}
