/*
 * Plain holder for the sharing values a page sends: the picture address, the share target, a
 * title, the text and a link. Every field is a String, so type carries "1" or "2" as text, and no
 * value is checked or given a default here.
 */
package com.dalnomex.onekm.beans;

/**
 * 页面传来的分享参数
 */
public class ShareBean {

	/** 分享的图片地址 */
	private String pic_url;
	/** 1：微信好友，2：朋友圈 */
	private String type;
	private String title;
	private String content;
	private String url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
