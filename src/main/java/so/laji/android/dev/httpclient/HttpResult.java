/*
 * Immutable pair of a response body and whether it changed. The no-argument constructor gives
 * modified false and null content.
 */
package so.laji.android.dev.httpclient;

/**
 * 一次请求的结果：modified 为 false 表示服务器回 304，内容未变
 */
public class HttpResult {

	private boolean modified;
	private String content;

	public HttpResult() {
	}

	public HttpResult(boolean modified, String content) {
		this.modified = modified;
		this.content = content;
	}

	public boolean isModified() {
		return modified;
	}

	public String getContent() {
		return content;
	}
}
