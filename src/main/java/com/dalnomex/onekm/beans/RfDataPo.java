/*
 * Plain holder for one row of the rf_data table. The field names match the column names, including
 * create_time, so a name-matching mapper such as BaseDao._mapRow can fill them.
 */
package com.dalnomex.onekm.beans;

/**
 * rf_data 表的一行
 */
public class RfDataPo {

	private int id;
	private String type;
	private String content;
	private long create_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
