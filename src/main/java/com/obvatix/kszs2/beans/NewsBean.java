package com.obvatix.kszs2.beans;

import com.google.gson.Gson;

/**
 * Gson maps the JSON keys of /Api/news/ls and /Api/news/detail to these field names.
 */
public class NewsBean {
	private String NewsID; // 新闻ID
	private String NewsShortTitle; // 列表标题
	private String CreateTime; // 发布时间
	private String NewsTitle; // 标题
	private String NewsSource; // 来源
	private String NewsNR; // 当前页内容(HTML)
	private int NewsCount; // 总页数

	public static NewsBean fromJson(String json) {
		NewsBean data = new NewsBean();
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, NewsBean.class);
		} catch (Exception ex) {
		}
		return data;
	}

	public String getNewsID() {
		return NewsID;
	}

	public String getNewsShortTitle() {
		return NewsShortTitle;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public String getNewsSource() {
		return NewsSource;
	}

	public String getNewsNR() {
		return NewsNR;
	}

	public int getNewsCount() {
		return NewsCount;
	}

}
