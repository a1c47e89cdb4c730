/*
 * A plain key and value pair for one row of a score table, filled through its setters rather than
 * from JSON.
 */
package com.obvatix.kszs2.beans;

/**
 * 成绩表的一行：信息项与结果
 */
public class ItemBean {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
