/*
 * A read-only message record filled by Gson; msg_type decides whether msg_content is read as text
 * or as a URL.
 */
package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * Gson maps the JSON keys of /Api/query/message to these field names.
 */
public class NotificationBean {
	private int msg_id;
	private String msg_title;
	private String msg_content; // 文本或URL
	private int msg_type; // 0:文本，其他:URL
	private String created_at;

	/**
	 * A parse exception yields the fresh bean, whose int fields are 0, so its msg_type reads as
	 * text.
	 */
	public static NotificationBean fromJson(String json) {
		NotificationBean data = new NotificationBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, NotificationBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public String getCreated_at() {
		return created_at;
	}

}
